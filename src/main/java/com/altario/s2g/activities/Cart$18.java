/*
 * Retry button on the empty-cart error alert: sends the empty-cart request again through
 * Cart.emptyCart.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$18 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$18(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        cart.emptyCart();
    }
}
