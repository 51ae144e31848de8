/*
 * Cancel button on the checkout load error alert; it only closes the dialog and does not retry.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$24 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$24(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
