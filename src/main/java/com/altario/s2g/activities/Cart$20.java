/*
 * Retry button on the cart load error alert: closes it and reloads the cart through
 * handleStoresRetrieveSuccess, which shows a progress dialog.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$20 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$20(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        cart.handleStoresRetrieveSuccess();
    }
}
