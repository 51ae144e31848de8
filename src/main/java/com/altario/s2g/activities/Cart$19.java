/*
 * Cancel button on the cart load error alert; it only closes the dialog and does not reload.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$19 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$19(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
