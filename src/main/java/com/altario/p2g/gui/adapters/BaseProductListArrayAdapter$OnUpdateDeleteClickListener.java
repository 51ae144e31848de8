/*
 * Handles clicks on a product row's plus and minus buttons. bindRow gives each button its own
 * instance, and onClick hands the clicked ImageButton, the row's holder and its product to
 * onProductImageButtonClicked, so the delegate must tell increase from decrease by the button it
 * receives.
 */
package com.altario.p2g.gui.adapters;

import android.view.View;
import android.widget.ImageButton;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.gui.misc.ProductListViewHolder;

class BaseProductListArrayAdapter$OnUpdateDeleteClickListener implements View.OnClickListener {
    private ProductListViewHolder holder;
    private ProductItem item;
    private int position;
    final BaseProductListArrayAdapter adapter;

    BaseProductListArrayAdapter$OnUpdateDeleteClickListener(BaseProductListArrayAdapter adapter, int position, ProductListViewHolder holder, ProductItem item) {
        this.adapter = adapter;
        this.position = adapter.getAdjustedPosition(position);
        this.holder = holder;
        this.item = item;
    }

    public void onClick(View v) {
        adapter.delegate.onProductImageButtonClicked((ImageButton) v, holder, item);
    }
}
