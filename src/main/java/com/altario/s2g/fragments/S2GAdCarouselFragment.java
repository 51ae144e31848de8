/*
 * Builds the ad carousel each time the fragment resumes: it reads how many ads to show from
 * configuration, creates one PublisherAdView per ad and asks AdViewHelper to load each one, with
 * an AdLoadListener reporting results back to this fragment. Two timeouts run alongside the loads,
 * an AdTimeoutCountDownTimer and an AdTimeoutTask scheduled on a Timer. The fields it fills are
 * inherited from BaseAdCarouselFragment, and rootView must already have been set by onCreateView.
 */
package com.altario.s2g.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.common.fragments.AdLoadListener;
import com.altario.common.fragments.AdTimeoutCountDownTimer;
import com.altario.common.fragments.AdTimeoutTask;
import com.altario.common.fragments.BaseAdCarouselFragment;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;

import java.util.LinkedList;
import java.util.Timer;

/**
 * Fragment for displaying the ad carousel in the s2g shop.
 */
public class S2GAdCarouselFragment extends BaseAdCarouselFragment {

    public S2GAdCarouselFragment() {
    }

    public static S2GAdCarouselFragment startAutoScroll() {
        return new S2GAdCarouselFragment();
    }

    /**
     * Inflates the carousel layout.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.p2g_ad_carousel, container, false);
        return rootView;
    }

    /**
     * Starts the ad loading process.
     */
    @Override
    public final void onResume() {
        super.onResume();

        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.ad_view_pager);

        final ConfigurationManager config = ConfigurationManager.getInstance();
        // parseInt throws NumberFormatException when the value is null or not a number.
        expectedAdCount = Integer.parseInt(config.getValue("CarouselAdsCount"));
        placeholderResId = R.drawable.brandable_s2g_welcome_image;
        this.viewPager = viewPager;
        // A new list and helper are made on every resume, so ad views from an earlier pass are not
        // reused.
        adViews = new LinkedList<PublisherAdView>();
        adViewHelper = new AdViewHelper();

        // With no ads configured, loading is finished at once and no timers are started.
        if (expectedAdCount == 0) {
            super.finishAdLoading();
        } else {

            final SparseIntArray localAdIds = new SparseIntArray(expectedAdCount);
            super.setNoAdsVisible(true);
            new AdTimeoutCountDownTimer(this).start();

            // Positions are 1-based while tags and localAdIds keys are 0-based: with three ads,
            // tags 0, 1, 2 go with positions 1, 2, 3.
            for (int i = 1; i <= expectedAdCount; i++) {
                final AdSize adSize = new AdSize(getResources().getInteger(R.integer.google_ads_width_carousel),
                        getResources().getInteger(R.integer.google_ads_height_carousel));
                final PublisherAdView adUnit = new PublisherAdView(getActivity());
                adUnit.setAdSizes(adSize);
                adUnit.setTag(i - 1);
                adUnit.setAdUnitId(ConfigurationManager.getInstance().getValue("CarouselP2GAdUnitID"));
                adUnit.setAppEventListener(this);

                adUnit.setAdListener(new AdLoadListener(this, adUnit, localAdIds, i));
                // 0 marks the ad as still loading
                localAdIds.append((Integer) adUnit.getTag(), 0);

                final AdParams.Builder builder = new AdParams.Builder();
                builder.pageNumber = adType;
                builder.position = i;
                builder.tileIndex = 1;
                final AdParams adParams = builder.build();

                adViewHelper.loadAd(getActivity(), adUnit, adParams);
            }

            timeoutTimer = new Timer();
            // 40 seconds before AdTimeoutTask runs.
            final long timerDuration = 40000L;
            timeoutTimer.schedule(new AdTimeoutTask(this), timerDuration);
        }
    }
}
