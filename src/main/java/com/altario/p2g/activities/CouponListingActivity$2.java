/*
 * OK-button handler for the coupon-notification redirect alert: it switches the app out of the
 * OnShop2Grow state and relaunches CouponListingActivity through
 * ActivityUtil.launchActivityClearTop, passing along the current intent's extras.
 */
package com.altario.p2g.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

class CouponListingActivity$2 implements DialogInterface.OnClickListener {
    final CouponListingActivity activity;

    CouponListingActivity$2(CouponListingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle extras = this.activity.getIntent().getExtras();
        // The flag is cleared before the launch, so the relaunched onCreate takes the branch that
        // opens a coupon fragment.
        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", false).apply();
        ActivityUtil.launchActivityClearTop(this.activity, CouponListingActivity.class, true, extras, R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
