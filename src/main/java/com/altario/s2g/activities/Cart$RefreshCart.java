/*
 * Rebuilds the cart list from CartManager's current productsByCategory into a new
 * SectionedListAdapter and attaches it to the list view. buildList and applyList hold all the
 * work; doInBackground and onPostExecute only delegate to them.
 */
package com.altario.s2g.activities;

import android.os.AsyncTask;

import com.altario.s2g.business.CartManager;
import com.altario.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.s2g.gui.adapters.SectionedListAdapter;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

class Cart$RefreshCart extends AsyncTask<Void, Void, Void>
{
    final Cart cart;

    Cart$RefreshCart(Cart cart)
    {
        this.cart = cart;
    }

    protected final Void buildList()
    {
        // The old adapter is checked before it is replaced. An empty previous list either never
        // got the footer or had it removed, so the footer is added again here.
        if(cart.sectionAdapter.isEmpty()) {
            cart.listView.addFooterView(cart.footerView);
        }

        cart.productsBySection = CartManager.getInstance().cart.productsByCategory;
        cart.sectionAdapter = new SectionedListAdapter(cart);

        ArrayList<String> keys = new ArrayList<>(cart.productsBySection.keySet());
        // Case-insensitive order, the same as populateList uses, so sections keep their places
        // across refreshes.
        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);

        for (String key : keys) {
            ProductListArrayAdapter adapter = new ProductListArrayAdapter(cart, cart, cart.productsBySection.get(key), key, cart, true);
            cart.sectionAdapter.addSection(key, adapter);
        }

        if(cart.sectionAdapter.isEmpty()) {
            cart.toggleViewVisibility(cart.listView, true);
            DisplayUtils.dimView(cart, cart.checkoutButton);
            cart.checkoutButton.setClickable(false);
        }

        return null;
    }

    protected final void applyList(Void arg0)
    {
        // Runs the base AsyncTask post-execute step before the new adapter is swapped in;
        // invalidateViews then redraws every visible row.
        super.onPostExecute(arg0);
        cart.listView.setAdapter(cart.sectionAdapter);
        cart.listView.invalidateViews();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return buildList();
    }

    @Override
    protected void onPostExecute(Void arg0)
    {
        applyList(arg0);
    }
}
