/*
 * OK button on the alert shown when no fulfillment options come back; it only closes the dialog.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$21 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$21(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
