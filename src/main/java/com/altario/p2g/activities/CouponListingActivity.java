/*
 * Coupon list screen that decides what to show on first creation. When the OnShop2Grow preference
 * is set, a launch from a notification shows an alert that offers to switch to coupons, and no
 * fragment is opened. Otherwise it opens the plain listing or, when a couponId extra is given, the
 * proximity listing for that coupon. Back always goes home.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.fragments.CouponsListingFragment;
import com.altario.p2g.fragments.CouponsListingProximityFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class CouponListingActivity extends P2GSlideMainActivity {
    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_coupon;
    }

    @Override
    public String getMessage() {
        return getString(R.string.signInAlert_coupons);
    }

    @Override
    public void onBackPressed() {
        ActivityUtil.returnToHome(this, isSliderOpen());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if not already loaded
        if (savedInstanceState == null) {

            String couponId = getIntent().getStringExtra("couponId");

            // With OnShop2Grow set and no fromNotification extra, the screen opens neither an
            // alert nor a fragment.
            if(DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false)){
                if(getIntent().getBooleanExtra("fromNotification", false)) {
                    new AlertDialog.Builder(this).setMessage(R.string.coupon_notification_redirect)
                            .setPositiveButton(R.string.alert_ok, new CouponListingActivity$2(this))
                            .setNegativeButton(R.string.alert_cancel, new CouponListingActivity$1(this)).create().show();
                }
            } else {
                if (DataUtils.isBlank(couponId)) {
                    openFragment(R.id.coupons_main_container, CouponsListingFragment.newInstance(), false, CouponsListingFragment.class.getSimpleName());
                } else {
                    // Both branches tag their fragment with the plain listing's simple name, so a
                    // lookup by that tag finds either one.
                    openFragment(R.id.coupons_main_container, CouponsListingProximityFragment.newInstance(couponId), false, CouponsListingFragment.class.getSimpleName());
                }
            }
        } else {
           // On recreation no fragment is opened again; only the fromScreen extra is removed from
           // the intent.
           getIntent().removeExtra("fromScreen");
        }

        setTitleBar(getString(R.string.couponsScreen_title)); // Set Title Bar
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + CouponListingActivity.class.getSimpleName() + "</Name>");
    }
}
