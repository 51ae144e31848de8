/*
 * Base fragment that gathers ad views loaded by AdLoadListener and then shows them in a ViewPager
 * with page dots and auto-scroll, or a scaled placeholder image when none arrived. The listeners
 * and timeout classes share package-level state: adsProcessed, expectedAdCount, timeoutRemaining
 * and adsLoaded. finishAdLoading is where loading ends; it waits while the countdown timer still
 * reports time left, and setting adsLoaded at its end makes later load callbacks ignored.
 * Auto-scroll is stopped on pause, on pager touches and on nav clicks, and restarted on resume.
 */
package com.altario.common.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.adapters.HomeScreenViewPagerAdapter;
import com.altario.util.AdViewHelper;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdCarouselFragment extends Fragment
    implements AppEventListener {

  /**
   * Filled in load-completion order by AdLoadListener, then sorted by tag before display.
   */
  public LinkedList<PublisherAdView> adViews;
  private LinearLayout indicatorLayout;

  public View rootView;

  public LayoutInflater inflater;

  /**
   * Also used as the page number when a failed ad is requested again.
   */
  public int adType;

  public AdViewHelper adViewHelper;

  /**
   * Number of load outcomes, successes plus final failures, that ends loading without waiting for
   * the timeout.
   */
  public int expectedAdCount;

  int currentPage = 0;

  public ViewPager viewPager;
  Timer scrollTimer;
  private ImageView currentIndicator;

  public int placeholderResId;

  public Timer timeoutTimer;

  boolean adsLoaded;

  /**
   * Milliseconds left in the timeout window, set by AdTimeoutCountDownTimer. 0 lets
   * finishAdLoading proceed.
   */
  long timeoutRemaining;

  int adsProcessed;

  /**
   * Showing is immediate. Hiding with animation fades out over 200 ms and leaves the view
   * INVISIBLE, still taking space; hiding without animation makes it GONE.
   */
  private void updateAdProgress(boolean show, boolean animate) {

    final View progressView = rootView.findViewById(R.id.ad_view_progress);

    if (show) {
      progressView.setVisibility(View.VISIBLE);
    } else {

      if (animate) {
        Animation a = new AlphaAnimation(1.00f, 0.00f);
        a.setInterpolator(new AccelerateInterpolator());
        a.setStartOffset(0);
        a.setDuration(200);
        progressView.setAnimation(a);
        progressView.setVisibility(View.INVISIBLE);
      } else {
        progressView.setVisibility(View.GONE);
      }

    }
  }

  /**
   * Resets the previous dot before marking the new one. getChildAt returns null for an index out
   * of range, so no dot gets marked then.
   */
  private void updateIndicator(int currIndex) {

    if (currentIndicator != null) {
      currentIndicator.setImageResource(R.drawable.indicator_shape);
    }

    currentIndicator = (ImageView) indicatorLayout.getChildAt(currIndex);

    if (currentIndicator != null) {
      currentIndicator.setImageResource(R.drawable.indicator_shape_selected);
    }
  }

  /**
   * Runs only with more than one ad. The Timer fires on a background thread after 5 s and every 5
   * s after that, and posts to a Handler made on the calling thread so the pager is changed there.
   * With 3 ads the pages go 0, 1, 2, then back to 0 without animation.
   */
  private void startAutoScroll() {
    DataUtils.cancelTimer(scrollTimer);

    if (adViews != null &&
        adViews.size() > 1) {

      final Handler handler = new Handler();

      final Runnable requestScroll = new Runnable() {
        public void run() {
          currentPage++;
          if (currentPage == adViews.size()) {
            currentPage = 0;
            viewPager.setCurrentItem(currentPage, false);
          } else {
            viewPager.setCurrentItem(currentPage, true);
          }
        }
      };

      scrollTimer = new Timer();
      scrollTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          handler.post(requestScroll);
        }
      }, 5000, 5000);
    }
  }

  /**
   * The placeholder is scaled to the screen width. For example, a 540 px wide image on a 1080 px
   * screen gets factor 2.0.
   */
  public final void setNoAdsVisible(boolean noAdsVisible) {
    ImageView imageView = (ImageView) rootView.findViewById(R.id.no_ads_image);
    if (noAdsVisible) {
      viewPager.setVisibility(View.GONE);
      updateAdProgress(true, false);

      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), placeholderResId);
      float scaleFactor = (float)DisplayUtils.getScreenWidth(this.getActivity()) / (float) bitmap.getWidth();

      imageView.setImageBitmap(DisplayUtils.scaleBitmap(bitmap, scaleFactor));

      imageView.setVisibility(View.VISIBLE);
    } else {
      imageView.setVisibility(View.GONE);
      viewPager.setVisibility(View.VISIBLE);
      updateAdProgress(false, false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Restarts scrolling only if a scroll timer was ever made, which happens only once more than
    // one ad was shown.
    if (scrollTimer != null) {
      startAutoScroll();
    }
  }

  @Override
  public final void onPause() {
    DataUtils.cancelTimer(scrollTimer);
    super.onPause();
  }

  @Override
  public void onAppEvent(String name, String info) {
  }

  @Override
  public final void onDestroy() {

    // Each view is paused and destroyed, and its listener is removed, so no load callback reaches
    // this fragment after destruction.
    if (adViews != null) {
      for (PublisherAdView adView : adViews) {
        adView.pause();

        adView.destroy();
        adView.setAdListener(null);
      }

      adViews.clear();
    }

    super.onDestroy();
  }

  public final void finishAdLoading() {
    // If all ads finished before the timeout window ended, the call repeats itself on the UI
    // thread once the remaining time has passed. For example, done at 700 ms leaves about 1300 ms
    // to wait, so results are shown only after the window ends.
    if (timeoutRemaining > 0) {
      new Timer().schedule(new TimerTask() {
        @Override
        public void run() {
          if (BaseAdCarouselFragment.this.getActivity() != null) {
            BaseAdCarouselFragment.this.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                finishAdLoading();
              }
            });
          }
        }
      }, timeoutRemaining);
    } else {
      DataUtils.cancelTimer(timeoutTimer);

      Log.d("Ads", String.format("%d ads successfully loaded", adViews == null ? 0 : adViews.size()));

      if (adViews != null && !adViews.isEmpty()) {
        // Orders the pages by each view's Integer tag, the slot order, rather than the order the
        // loads finished.
        Collections.sort(adViews, new Comparator<PublisherAdView>() {
          @Override
          public int compare(PublisherAdView ad1, PublisherAdView ad2) {
            return (Integer) ad1.getTag() < (Integer) ad2.getTag() ? -1 : 1;
          }
        });

        HomeScreenViewPagerAdapter pagerAdapter = new HomeScreenViewPagerAdapter(
            this.getActivity().getSupportFragmentManager(),
            adViews);
        viewPager.setAdapter(pagerAdapter);

        // Keeps every other page alive; with 4 expected ads, 3 neighbours stay loaded.
        int neighbors = expectedAdCount - 1;

        viewPager.setOffscreenPageLimit(neighbors);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
          @Override
          public final void onPageSelected(int i) {
            currentPage = i;

            updateIndicator(i);
          }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
              case MotionEvent.ACTION_MOVE:
              case MotionEvent.ACTION_UP:
                // Stops parent views from taking the swipe and ends auto-scroll until the next
                // resume. Returning false lets the pager still handle the touch.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                DataUtils.cancelTimer(scrollTimer);
                break;
            }

            return false;
          }
        });

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        Log.d("Ads", String.format("Displaying %d ads.", adViews.size()));

        // Page dots and auto-scroll are set up only when there is more than one ad to page
        // through.
        if (adViews.size() > 1) {

          indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ad_page_indicator_layout);

          for (int i = 0; i < adViews.size(); i++) {
            indicatorLayout.addView(inflater.inflate(
                R.layout.common_pager_indicator,
                indicatorLayout,
                false));
          }

          updateIndicator(0);
          startAutoScroll();
        }

        setNoAdsVisible(false);

        updateAdProgress(false, false);

      } else {
        // No ads loaded: the placeholder is shown and the progress view, which setNoAdsVisible has
        // just shown, fades out.
        setNoAdsVisible(true);
        updateAdProgress(false, true);
      }

      adsLoaded = true;
    }
  }
}
