/*
 * Cancel-button handler for the coupon-notification redirect alert: it leaves the coupon listing
 * and launches S2GFeaturedActivity with a slide-in-from-right animation.
 */
package com.altario.p2g.activities;

import android.content.DialogInterface;

import com.altario.ShopRiteCircular.R;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.util.ActivityUtil;

class CouponListingActivity$1 implements DialogInterface.OnClickListener {
    final CouponListingActivity activity;

    CouponListingActivity$1(CouponListingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityUtil.launchActivityWithAnimationAndFlags(this.activity, S2GFeaturedActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
    }
}
