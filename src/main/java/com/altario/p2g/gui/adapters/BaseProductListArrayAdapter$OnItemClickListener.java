/*
 * Forwards a click on a whole product row to the delegate's onProductQuantityChanged with the
 * row's product and adjusted position.
 */
package com.altario.p2g.gui.adapters;

import android.view.View;

import com.altario.CircularData.p2g.data.ProductItem;

class BaseProductListArrayAdapter$OnItemClickListener implements View.OnClickListener {
    private ProductItem item;
    private int position;
    final BaseProductListArrayAdapter adapter;

    BaseProductListArrayAdapter$OnItemClickListener(BaseProductListArrayAdapter adapter, int position, ProductItem item) {
        this.adapter = adapter;
        // The circular adapter's override leaves the ad rows out of this index.
        this.position = adapter.getAdjustedPosition(position);
        this.item = item;
    }

    public void onClick(View v) {
        adapter.delegate.onProductQuantityChanged(position, item);
    }
}
