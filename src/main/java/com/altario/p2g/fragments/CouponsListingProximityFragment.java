/*
 * Extends the coupon listing for one coupon named by id. After the base success handling it
 * searches displayedCoupons for that id, scrolls the list to the first match and opens its details
 * as a row tap would. With no match the list is left as the base shows it.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.p2g.business.DigitalCouponManager;

import java.util.List;

/**
 * The coupon list opened from a notification about one coupon: once the coupons load, that coupon
 * is scrolled to and its details are opened.
 */
public class CouponsListingProximityFragment extends CouponsListingFragment {

    public static CouponsListingProximityFragment newInstance(String couponId) {
        CouponsListingProximityFragment fragment = new CouponsListingProximityFragment();
        Bundle args = new Bundle();
        args.putString("couponId", couponId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleCouponsRetrieveSuccess() {
        super.handleCouponsRetrieveSuccess();
        // Read on every successful retrieve, including a fetch after sign-in, so the details open
        // again each time coupons load.
        String couponId = getArguments().getString("couponId");
        List<Coupon> coupons = DigitalCouponManager.getInstance().displayedCoupons;
        for (int i = 0; i < coupons.size(); i++) {
            // Compared by getId; break keeps only the first match.
            if (couponId.equals(coupons.get(i).getId())) {
                couponsListView.setSelection(i);
                onCouponIndexClicked(i);
                break;
            }
        }
    }
}
