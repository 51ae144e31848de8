/*
 * OK button on the alert for a 409 checkout submit failure, which offers no retry; it only closes
 * the dialog.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$26 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$26(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
