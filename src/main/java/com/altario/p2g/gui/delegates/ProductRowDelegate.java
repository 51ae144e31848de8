/*
 * Callbacks from a product row: a quantity change with its new value, and clicks on its Button or
 * ImageButton, each passed with the row's ProductListViewHolder and the ProductItem it shows.
 */
package com.altario.p2g.gui.delegates;

import android.widget.Button;
import android.widget.ImageButton;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.gui.misc.ProductListViewHolder;

public interface ProductRowDelegate {

    public void onProductQuantityChanged(int newQuantity, ProductItem product);

    public void onProductButtonClicked(Button btn, ProductListViewHolder holder, ProductItem item);

    public void onProductImageButtonClicked(ImageButton imageButton, ProductListViewHolder holder, ProductItem item);

}
