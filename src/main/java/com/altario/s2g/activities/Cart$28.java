/*
 * Retry button on the checkout submit error alert: closes it, shows a progress dialog and
 * resubmits through the static Cart.submitCheckout.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.util.ActivityUtil;

class Cart$28 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$28(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        ActivityUtil.showProgressDialog(cart);
        Cart.submitCheckout();
    }
}
