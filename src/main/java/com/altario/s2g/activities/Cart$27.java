/*
 * Cancel button on the checkout submit error alert for codes other than 409; it only closes the
 * dialog.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$27 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$27(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
