/*
 * Retry button on the fulfillments load error alert: closes it, shows a progress dialog and
 * requests fulfillments again through the static Cart.loadFulfillments.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.util.ActivityUtil;

class Cart$23 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$23(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        ActivityUtil.showProgressDialog(cart);
        Cart.loadFulfillments();
    }
}
