/*
 * Handles a click on a product row's add-to-list button by handing the clicked Button, the row's
 * holder and its product to the adapter's delegate.
 */
package com.altario.p2g.gui.adapters;

import android.view.View;
import android.widget.Button;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.gui.misc.ProductListViewHolder;

class BaseProductListArrayAdapter$OnAddClickListener implements View.OnClickListener {
    private ProductListViewHolder holder;
    private ProductItem item;
    private int position;
    final BaseProductListArrayAdapter adapter;

    BaseProductListArrayAdapter$OnAddClickListener(BaseProductListArrayAdapter adapter, int position, ProductListViewHolder holder, ProductItem item) {
        this.adapter = adapter;
        this.position = adapter.getAdjustedPosition(position);
        this.holder = holder;
        this.item = item;
    }

    public void onClick(View v) {
        // The cast needs the click to come from a Button; bindRow attaches this listener only to
        // addToListButton.
        adapter.delegate.onProductButtonClicked((Button) v, holder, item);
    }
}
