/*
 * Wraps one PublisherAdView, set on adView before the view is created, in a new FrameLayout where
 * it is centred at its own size. A view can have one parent only, so the banner is taken off any
 * earlier page first.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * One page of the ad carousel: the banner that HomeScreenViewPagerAdapter hands it, centred.
 */
public class HomeScreenSlidePageFragment extends Fragment {

    /**
     * Must be set before onCreateView runs; the same banner moves to each new page view.
     */
    public PublisherAdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page made again takes the banner back from the page it was on before.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        final FrameLayout page = new FrameLayout(getActivity());
        // Adding works only because the banner was detached above; a view still in a parent cannot
        // be added again.
        page.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return page;
    }
}
