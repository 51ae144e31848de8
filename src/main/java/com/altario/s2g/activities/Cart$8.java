/*
 * Yes button on the empty-cart confirmation: sends the empty-cart request through Cart.emptyCart;
 * the No button has no listener.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$8 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$8(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        cart.emptyCart();
    }
}
