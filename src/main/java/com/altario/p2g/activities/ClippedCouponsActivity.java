/*
 * Shopping-list screen that shows clipped coupons: its fragment is built from the second facet,
 * index 1, of the shared ShoppingListManager, and each resume logs the clipped-coupons page view
 * and dispatches a browse event.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;

import com.altario.logging.Logger;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.fragments.ShoppingListFragment;

@SuppressLint("Registered")
public class ClippedCouponsActivity extends ShoppingListActivity {
    @Override
    public final ShoppingListFragment createFragment() {
        return ShoppingListFragment.newInstance(ShoppingListManager.getInstance().facets.get(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.getInstance().logPageView("/planning/clippedcoupons/");
        Logger.getInstance().dispatch(new ClippedCouponsActivity$1(this));
    }
}
