/*
 * Retry button on the comments save error alert: closes it and sends the comment text again.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$31 implements DialogInterface.OnClickListener {
	final Cart cart;

	Cart$31(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.dismiss();

		cart.saveComments();
	}
}
