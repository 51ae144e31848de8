/*
 * Handles a choice in the size dialog. It marks the row busy, swaps the product's size and sku for
 * the chosen entry, sends a removal request through CartManager with the product's self link, and
 * then closes the dialog.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import com.altario.CircularData.s2g.data.Product;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.gui.misc.ProductListViewHolder;

class Cart$15 implements DialogInterface.OnClickListener {
    final Cart cart;
    final ProductListViewHolder holder;
    final String section;
    final int position;
    final ArrayAdapter sizesAdapter;
    Cart$15(Cart cart, ProductListViewHolder holder, String section, int position, ArrayAdapter sizesAdapter) {
        this.cart = cart;
        this.holder = holder;
        this.section = section;
        this.position = position;
        this.sizesAdapter = sizesAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        cart.navBarCartBtnProgress.setVisibility(View.VISIBLE);
        CartManager.getInstance().summaryPending = true;
        holder.loadingLayout.setVisibility(View.VISIBLE);
        cart.productsBySection.get(section).get(position).taxable = true;
        holder.statusView.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        cart.productsBySection.get(section).get(position).sponsored = true;

        // One more request is counted as pending; the nav spinner and the summaryPending flag were
        // already set above.
        CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
        Product productToChange = cart.productsBySection.get(section).get(position);
        // The checked list position picks the new size label, and the product's details map turns
        // that label into the new sku. Example: with details {12 oz: A1, 24 oz: B2} and 24 oz
        // chosen, the size becomes 24 oz and the sku B2.
        String newCategory = (String)sizesAdapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition());
        String newProductKey = cart.productsBySection.get(section).get(position).details.get(sizesAdapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition()));
        // The old size and sku are stored in CartManager, with removingProduct set, before they
        // are overwritten, so both values stay reachable after the product changes.
        CartManager.getInstance().previousCategory = productToChange.size;
        CartManager.getInstance().previousProductKey = productToChange.sku;
        CartManager.getInstance().removingProduct = true;
        productToChange.size = newCategory;
        productToChange.sku = newProductKey;
        holder.detailsButton.setText(productToChange.size);
        CartManager.getInstance().removeProduct(new Object[] { productToChange.extras.get("self"), productToChange });
        dialog.dismiss();
    }
}
