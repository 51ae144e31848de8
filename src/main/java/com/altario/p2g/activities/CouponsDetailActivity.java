/*
 * Detail screen for one coupon: it reads the Position extra, 0 when absent, and adds a
 * CouponDetailsFragment for that position to the fragment container.
 */
package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.fragments.CouponDetailsFragment;

public class CouponsDetailActivity extends P2GSlideMainActivity {

    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_activity_container;
    }

    @Override
    public String getMessage() {
        return getString(R.string.signInAlert_coupons);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(getString(R.string.couponDetailScreen_title)); // Set Title Bar
        // getExtras() must return a bundle, so the launching intent needs at least one extra or
        // this line throws.
        final CouponDetailsFragment couponDetailsFragment = CouponDetailsFragment.newInstance(getIntent().getExtras().getInt("Position", 0));

        // The fragment is added only on first creation and only when the layout has the container,
        // so a recreated activity does not get a second copy.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, couponDetailsFragment, CouponDetailsFragment.class.toString()).commit();
    }
}
