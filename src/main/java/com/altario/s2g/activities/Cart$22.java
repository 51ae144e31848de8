/*
 * Cancel button on the fulfillments load error alert; it only closes the dialog and leaves the
 * cart as it is.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$22 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$22(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
