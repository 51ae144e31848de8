/*
 * Shows store information. It hides every nav bar button and adds a StoreInformationFragment for
 * the Store passed as a serializable extra, keyed by the Store class's canonical name. The
 * fragment is added only on first creation. The fragment sets the title through the
 * ToolbarListener callback. Back leaves with a slide-out transition, except in shop mode with the
 * drawer open, where it shows the navigation alert. unregisterReceivers is emptied, so only the
 * base's cart receivers are released.
 */
package com.altario.s2g.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.fragments.StoreInformationFragment;
import com.altario.util.DataUtils;

/**
 * Activity that shows the store information.
 */
public class StoreInformationActivity extends S2GSlideMainActivity implements
        StoreInformationFragment.ToolbarListener {

    /**
     * Goes back with the slide-out transition
     */
    private void handleStoresRetrieveSuccess() {
        // A private method, unrelated to the base class method of the same name, since private
        // methods are not overridden.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    public final void setToolbarTitle(final String title) {
        // Looks the title view up on each call. The layout must contain it, or titleBar is null.
        TextView titleBar = ButterKnife.findById(StoreInformationActivity.this, R.id.title_bar_title_text);
        titleBar.setText(title);
    }

    /**
     * Empty, so the base onResume and onPause do not unregister navReceiver or userReceiver here.
     */
    @Override
    protected final void unregisterReceivers() {

    }

    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_activity_container;
    }

    @Override
    public final void setupSlider() {


    }
    @Override
    public void onBackPressed() {
        final SharedPreferences prefs = DataUtils.getAppPreferences();
        if (prefs.getBoolean("OnShop2Grow", false)) {
        // Only in shop mode with the drawer open does Back show the alert. Otherwise, and outside
        // shop mode, it leaves the screen.
        if (!isSliderOpen()) {
            handleStoresRetrieveSuccess();
        } else {
            showP2GNavigationAlert();
        }
        } else {
        handleStoresRetrieveSuccess();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navBarCartBtn.setVisibility(View.GONE);
        navBarSearchBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);
        navBarAddBtn.setVisibility(View.GONE);
        navBarShoppingListBtn.setVisibility(View.GONE);
        Store store = null;
        if (getIntent().getExtras() != null) {
            // Without extras, store stays null and the fragment is created with null.
            store = (Store) getIntent().getExtras().getSerializable(Store.class.getCanonicalName());
        }

        if (findViewById(R.id.fragment_container) != null) {
            // On recreation, the fragment manager restores the existing fragment, so a new one is
            // added only on first creation.
            if (savedInstanceState == null) {
                StoreInformationFragment storeFragment = StoreInformationFragment.newInstance(store);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, storeFragment, StoreInformationFragment.class.toString()).commit();
            }
        }
    }
}
