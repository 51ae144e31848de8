/*
 * OK button on the substitutions error alert. The substitutions button flipped its toggle before
 * the request failed; this handler flips allowSubstitutions and the toggle image back.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.CartManager;

class Cart$29 implements DialogInterface.OnClickListener {
    final Cart cart;
    Cart$29(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        // Only local state changes and no request is sent, so the flag returns to the value it
        // held before the failed toggle.
        if(CartManager.getInstance().cart.substitutions.allowSubstitutions == true)
        {
            cart.substitutionsButton.setImageResource(R.drawable.mcomm_toggle_off);
            CartManager.getInstance().cart.substitutions.allowSubstitutions = false;
        }
        else
        {
            cart.substitutionsButton.setImageResource(R.drawable.mcomm_toggle_on);
            CartManager.getInstance().cart.substitutions.allowSubstitutions = true;
        }
        dialog.dismiss();
    }
}
