/*
 * Shows a swipeable pager of coupon detail pages over DigitalCouponManager's displayedCoupons
 * list, opening at a chosen index. newInstance stores the index in the arguments, and onCreateView
 * reads it back after installing an adapter that builds one CouponFragment per index. The adapter
 * sizes itself from the same shared list, so the pages follow whatever that list holds when the
 * pager asks.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.DigitalCouponManager;

/**
 * Pages through the coupons shown in the coupon list, starting at the one that was tapped.
 */
public class CouponDetailsFragment extends Fragment {

    public static CouponDetailsFragment newInstance(int position) {
        CouponDetailsFragment fragment = new CouponDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("Position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p2g_coupon_details, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.coupon_details_pager);
        // A state pager adapter keeps only the pages near the current one alive and saves the
        // others' state; using the child fragment manager ties the pages to this fragment's
        // lifecycle.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return CouponFragment.newInstance(DigitalCouponManager.getInstance().displayedCoupons.get(position));
            }

            @Override
            public int getCount() {
                return DigitalCouponManager.getInstance().displayedCoupons.size();
            }
        });
        // Set after the adapter is installed so the index is checked against the count; for
        // example Position 3 with 10 coupons opens the fourth page.
        pager.setCurrentItem(getArguments().getInt("Position"));
        return view;
    }
}
