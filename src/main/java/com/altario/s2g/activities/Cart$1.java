/*
 * Click handler for the comments field: tapping it hides the checkout bar and shows the notes
 * toolbar, changing each view only when its visibility differs.
 */
package com.altario.s2g.activities;

import android.view.View;

class Cart$1 implements View.OnClickListener {
    final Cart cart;
    Cart$1(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(View v)
    {
        if(cart.checkoutLayout.getVisibility() != View.GONE)
            cart.checkoutLayout.setVisibility(View.GONE);
        if(cart.notesToolbar.getVisibility() != View.VISIBLE)
            cart.notesToolbar.setVisibility(View.VISIBLE);
    }
}
