/*
 * Pages through a list of ad views, giving each page a fresh HomeScreenSlidePageFragment that
 * holds the ad at that position.
 */
package com.altario.p2g.gui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.p2g.fragments.HomeScreenSlidePageFragment;

import java.util.List;

public class HomeScreenViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<PublisherAdView> ads;
    private int count;
    
    public HomeScreenViewPagerAdapter(final FragmentManager fm, final List<PublisherAdView> ads) {
        super(fm);
        // The page count is captured once, so adding or removing ads from the list later does not
        // change getCount.
        this.count = ads.size();
        this.ads = ads;
    }
    
    @Override
    public final Fragment getItem(final int position) {
        // A new fragment is built on every call; FragmentStatePagerAdapter calls this again when a
        // page it discarded comes back into view.
        final HomeScreenSlidePageFragment fragment = new HomeScreenSlidePageFragment();
        fragment.adView = this.ads.get(position);
        return fragment;
    }
    
    @Override
    public final int getCount() {
        return this.count;
    }
}
