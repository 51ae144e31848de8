/*
 * Cancel button on the comments save error alert; it closes the dialog and leaves the field's text
 * as it is.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$30 implements DialogInterface.OnClickListener {
    final Cart cart;

    Cart$30(Cart cart)
    {
        this.cart = cart;
    }

	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
    }
}
