/*
 * Loads a configured number of carousel ad banners in parallel, then shows them in a ViewPager
 * with paging dots and automatic rotation, or a scaled placeholder image when none arrive. A
 * subclass calls setup with its pager and placeholder image. Each ad's listener counts the ad as
 * finished once it loads or once its retries run out. The call that finishes the last ad, or a
 * 40-second timeout, triggers handleRecipeCategoriesSuccess, which waits out a two-second minimum
 * tracked in remainingMillis, then sorts and binds the ads. After that,
 * handleRecipeCategoriesError drives rotation, handleRecipeListSuccess moves the selected dot,
 * touch and onPause stop rotation, and onResume restarts it.
 */
package com.altario.common.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.P2GSlideMainActivity;
import com.altario.p2g.gui.adapters.HomeScreenViewPagerAdapter;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdCarouselActivity extends P2GSlideMainActivity {

    Timer rotationTimer;                                // Timer for page rotation.
    AdViewHelper adViewHelper;                          // Helper for loading ads.
    ViewPager viewPager;                                // Pager for holding ad banners.
    List<PublisherAdView> ads;                          // List of loaded ad banners.
    int loadedAdCount;                                  // Number of ads finished (loaded or given up).
    int adCount;                                        // Number of ads to download.
    boolean adsDisplayed;                               // Have ads been displayed yet?
    /**
     * Shared by the page listener and the rotation runnable, so manual swipes and automatic
     * rotation continue from the same page.
     */
    int currentPage = 0;                                // Current page number.
    /**
     * Written by the countdown in setup on each 100 ms tick, counting down from 2000, and set to 0
     * when the countdown ends; any positive value makes display wait that long.
     */
    long remainingMillis;                               // Time until the minimum loading time ends.

    private Timer timeoutTimer;                         // Timer for timing out ad responses.
    private int noAdsImageResId;                        // Placeholder image resource ID.
    private LinearLayout pageIndicatorLayout;           // Layout to hold paging dots.
    /**
     * Kept so the previous dot can be reset to the plain shape on the next page change; it is null
     * before the first selection.
     */
    private ImageView selectedIndicator;                // Active paging dot.

    /**
     * Select the correct dot based on the new page.
     *
     * @param position Page that is now selected.
     */
    private void handleRecipeListSuccess(int position) {
        // Resets the old dot first, so at most one dot shows the selected shape. getChildAt
        // returns null for a position outside the inflated dots, and the second check skips that
        // case.
        if (selectedIndicator != null) {
            selectedIndicator.setImageResource(R.drawable.indicator_shape);
        }

        selectedIndicator = (ImageView) pageIndicatorLayout.getChildAt(position);

        if (selectedIndicator != null) {
            selectedIndicator.setImageResource(R.drawable.indicator_shape_selected);
        }
    }

    /**
     * Show or hide the loading spinner.
     *
     * @param visible Set visible (true) or hidden (false)?
     * @param animate Should the spinner fade out (only if visible == false, obviously)?
     */
    private void setProgressVisible(boolean visible, final boolean animate) {
        final View progressView = findViewById(R.id.ad_view_progress);

        if (visible) {
            progressView.setVisibility(View.VISIBLE);

        } else {
            // Only hiding can be animated: alpha drops from 1 to 0 over 200 ms with acceleration,
            // and the view ends INVISIBLE so it keeps its space. The unanimated path uses GONE,
            // which frees the space.
            if (animate) {
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setStartOffset(0);
                animation.setDuration(200);
                progressView.setAnimation(animation);
                progressView.setVisibility(View.INVISIBLE);

            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Display a static banner image instead of Google ad banners.
     *
     * @param visible Should the image be displayed?
     */
    private void showNoAdsImage(final boolean visible) {
        final ImageView noAdsImageView = (ImageView) findViewById(R.id.no_ads_image);

        if (visible) {
            // Placeholder mode also turns the spinner on, so the placeholder doubles as the
            // loading screen while setup requests ads.
            viewPager.setVisibility(View.GONE);
            setProgressVisible(true, false);

            Bitmap noAdsBitmap = BitmapFactory.decodeResource(getResources(), this.noAdsImageResId);
            int displayWidth = DisplayUtils.getDisplayWidth(this);
            // The image is scaled by display width over image width so it spans the screen; a
            // 1080-pixel display and a 540-pixel-wide image give a scale of 2.0.
            float scale = (float) displayWidth / (float) noAdsBitmap.getWidth();
            noAdsBitmap = DisplayUtils.scaleBitmap(noAdsBitmap, scale);
            noAdsImageView.setImageBitmap(noAdsBitmap);
            noAdsImageView.setVisibility(View.VISIBLE);

        } else {
            noAdsImageView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            setProgressVisible(false, false);
        }
    }

    /**
     * Add ads to the carousel and start rotation.
     */
    private void handleRecipeCategoriesSuccess() {

        // Enforces the minimum loading time. While the countdown from setup still has time left,
        // this method reruns itself after remainingMillis, back on the UI thread. For example, if
        // every ad finishes 500 ms after setup, remainingMillis is about 1500, and display happens
        // about 1.5 s later.
        if (remainingMillis > 0) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleRecipeCategoriesSuccess();
                        }
                    });
                }
            }, remainingMillis);

        } else {
            // The carousel is being shown now, so the 40-second timeout timer from setup is handed
            // to DataUtils.cancelTimer.
            DataUtils.cancelTimer(timeoutTimer);

            Log.d("Ads", String.format("%d ads successfully loaded", ads == null ? 0 : ads.size()));

            // Sort loaded ads and bind to ViewPager.
            if (ads == null || ads.isEmpty()) {
                // With no ads the placeholder stays, and the spinner that showNoAdsImage(true)
                // turned on fades out instead of vanishing.
                showNoAdsImage(true);
                setProgressVisible(false, true);
            } else {
                // Ads join the list in the order their loads finish, so sorting by the tag set in
                // setup (0 to adCount - 1) restores request order. For example, arrival tags 2, 0,
                // 1 become pages 0, 1, 2. Tags are all distinct, so the comparator only returns -1
                // or 1.
                Collections.sort(ads, new Comparator() {
                    // Order ads by their tag (load position).
                    @Override
                    public int compare(Object o1, Object o2) {
                        PublisherAdView employee1 = (PublisherAdView) o1;
                        PublisherAdView employee2 = (PublisherAdView) o2;
                        return (int) ((Integer) employee1.getTag() < (Integer) employee2.getTag() ? -1 : 1);
                    }
                });

                HomeScreenViewPagerAdapter viewPagerAdapter = new HomeScreenViewPagerAdapter(getSupportFragmentManager(), ads);
                viewPager.setAdapter(viewPagerAdapter);
                // Uses the configured count, so with three ads two neighbouring pages stay alive
                // and are not rebuilt while rotating.
                viewPager.setOffscreenPageLimit(adCount - 1);
                viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public final void onPageSelected(int position) {
                        // Both swipes and automatic moves land here, which keeps currentPage in
                        // step with the visible page and moves the selected dot.
                        currentPage = position;
                        handleRecipeListSuccess(position);
                    }
                });

                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_UP:
                                // Any down, move or up stops the parent from intercepting the
                                // gesture and cancels automatic rotation. Touch never restarts
                                // rotation; only onResume does.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                DataUtils.cancelTimer(rotationTimer);
                                break;
                        }

                        // Return false so the pager still handles the event.
                        return false;
                    }
                });

                LayoutInflater inflater = getLayoutInflater();
                Log.d("Ads", String.format("Displaying %d ads.", ads.size()));

                // Dots and rotation are only set up with more than one ad; a single ad shows
                // without either. One dot is inflated and attached per ad, so a child's index
                // equals its page index in handleRecipeListSuccess.
                if (ads.size() > 1) {
                    pageIndicatorLayout = (LinearLayout) findViewById(R.id.ad_page_indicator_layout);

                    for (int i = 0; i < ads.size(); i++) {
                        inflater.inflate(R.layout.common_pager_indicator, pageIndicatorLayout, true);
                    }

                    handleRecipeListSuccess(0);
                    // Starts automatic rotation; the first move comes 5 s later.
                    handleRecipeCategoriesError();
                }

                // Swaps the placeholder for the pager and hides the spinner at once, without a
                // fade.
                showNoAdsImage(false);
                setProgressVisible(false, false);
            }

            // From here on the ad listeners ignore late loads and failures, so no ad is added to a
            // list already bound to the adapter.
            adsDisplayed = true;
        }
    }

    /**
     * Rotate through the ad carousel automatically.
     */
    private void handleRecipeCategoriesError() {
        // Any earlier timer is handed to DataUtils.cancelTimer first, so that onResume and
        // repeated display calls do not leave two timers moving pages.
        DataUtils.cancelTimer(rotationTimer);

        if (ads != null && ads.size() > 1) {
            // The Handler is created on the thread that calls this method. The Timer thread only
            // posts to it, so page changes run on that thread and not on the timer's.
            final Handler handler = new Handler();
            final Runnable moveToNextPage = new Runnable() {
                @Override
                public void run() {
                    currentPage++;

                    // Pages advance by one and wrap. With 3 ads, pages 1 and 2 are reached with
                    // animation; then currentPage reaches 3, resets to 0, and the pager jumps back
                    // without animation.
                    if (currentPage == ads.size()) {
                        currentPage = 0;
                        viewPager.setCurrentItem(currentPage, false);
                    } else {
                        viewPager.setCurrentItem(currentPage, true);
                    }
                }
            };

            // The first move comes after 5000 ms, then one every 5000 ms.
            rotationTimer = new Timer();
            rotationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(moveToNextPage);
                }
            }, 5000, 5000);
        }
    }

    /**
     * Subclasses must call this before anything is displayed, since it stores the pager and
     * creates the ad list and helper. CarouselAdsCount sets how many ads to request; a missing or
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    public final void setup(ViewPager viewPager, int noAdsImageResId) {
        adCount = Integer.parseInt(ConfigurationManager.getInstance().getValue("CarouselAdsCount"));
        this.noAdsImageResId = noAdsImageResId;
        this.viewPager = viewPager;
        ads = new LinkedList<>();
        adViewHelper = new AdViewHelper();

        // Bypass ads if they are disabled.
        if (adCount == 0) {
            // With zero ads, the empty list makes handleRecipeCategoriesSuccess show the
            // placeholder right away, without any requests.
            handleRecipeCategoriesSuccess();
        } else {
            // Keep track of the number of retries for each ad.
            final SparseIntArray adRetriesList = new SparseIntArray(adCount);
            showNoAdsImage(true);

            // Starts the two-second minimum before display; each 100 ms tick stores the time left,
            // which handleRecipeCategoriesSuccess waits out.
            new CountDownTimer(2000, 100) {
                @Override
                public void onTick(long l) {
                    remainingMillis = l;
                }

                @Override
                public void onFinish() {
                    remainingMillis = 0;
                }
            }.start();

            //Load all ads.
            for (int i = 1; i <= adCount; i++) {
                AdSize adSize = new AdSize(
                    getResources().getInteger(R.integer.google_ads_width_carousel),
                    getResources().getInteger(R.integer.google_ads_height_carousel)
                );

                final PublisherAdView publisherAdView = new PublisherAdView(this);
                publisherAdView.setAdSizes(adSize);
                // The 0-based request index serves both as the page order used by the sort and as
                // the key for this ad's retry count.
                publisherAdView.setTag(i - 1);
                publisherAdView.setAdUnitId(ConfigurationManager.getInstance().getValue("CarouselP2GAdUnitID"));
                publisherAdView.setAppEventListener(this);

                final int adNumber = i;

                publisherAdView.setAdListener(new AdListener() {
                    @Override
                    public final void onAdLoaded() {
                        // Each ad counts once toward loadedAdCount, and the callback that brings
                        // the count to adCount shows the carousel.
                        if (!adsDisplayed) {
                            ads.add(publisherAdView);
                            loadedAdCount++;

                            if (loadedAdCount == adCount) {
                                handleRecipeCategoriesSuccess();
                            }
                        }
                    }

                    @Override
                    public final void onAdFailedToLoad(int errorCode) {
                        if (!adsDisplayed) {
                            int retries = adRetriesList.get((Integer) publisherAdView.getTag());

                            // Check if the ad has failed enough times. If it has, give up.
                            if (retries >= 2) {
                                loadedAdCount++;

                                if (loadedAdCount == adCount) {
                                    handleRecipeCategoriesSuccess();
                                }

                            } else {
                                adRetriesList.put((Integer) publisherAdView.getTag(), retries + 1);
                                Log.d("Ads", String.format("Failed to load ad %d, retrying %d more times", adNumber, 2 - retries + 1));

                                // The reload uses the same page, position and tile as the first
                                // request for this ad.
                                AdParams.Builder adParamsBuilder = new AdParams.Builder();
                                adParamsBuilder.pageNumber = adPage;
                                adParamsBuilder.position = adNumber;
                                adParamsBuilder.tileIndex = 1;
                                AdParams adParams = adParamsBuilder.build();

                                adViewHelper.loadAd(BaseAdCarouselActivity.this, publisherAdView, adParams);
                            }
                        }
                    }
                });

                // Registers a retry count of 0 before the first load; append fits here because
                // tags are added in increasing order.
                adRetriesList.append((Integer) publisherAdView.getTag(), 0);
                AdParams.Builder adParamsBuilder = new AdParams.Builder();
                adParamsBuilder.pageNumber = adPage;
                adParamsBuilder.position = i;
                adParamsBuilder.tileIndex = 1;
                AdParams adParams = adParamsBuilder.build();

                adViewHelper.loadAd(this, publisherAdView, adParams);
            }

            timeoutTimer = new Timer();

            // If not every ad has finished after 40 s, shows whatever has loaded so far.
            // runOnUiThread is needed because a TimerTask runs on the timer's own thread.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Ads", "Ads timed out, continuing.");
                            handleRecipeCategoriesSuccess();
                        }
                    });
                }
            }, 40000);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return 0;
    }

    // Clean up ads when this activity goes away.
    @Override
    public void onDestroy() {
        // Only ads that reached the list are released here; ads that were still loading or had
        // given up were never added to it.
        if (this.ads != null) {
            for (PublisherAdView adView : this.ads) {
                adView.pause();
                adView.destroy();
                adView.setAdListener(null);
            }

            this.ads.clear();
        }

        super.onDestroy();
    }

    // Stop ad rotation when the activity is hidden.
    @Override
    public void onPause() {
        DataUtils.cancelTimer(this.rotationTimer);
        super.onPause();
    }

    // Restart ad rotation when the activity is shown.
    @Override
    public void onResume() {
        super.onResume();

        // Rotation restarts only if a timer was created before, which happens only once more than
        // one ad has been displayed.
        if (this.rotationTimer != null) {
            this.handleRecipeCategoriesError();
        }
    }
}
