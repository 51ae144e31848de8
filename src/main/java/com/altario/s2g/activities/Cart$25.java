/*
 * Retry button on the checkout load error alert: closes it and restarts the checkout chain through
 * proceedToCheckout.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$25 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$25(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        cart.proceedToCheckout();
    }
}
