/*
 * Focus listener for the comments field. It does the same swap as the click listener, hiding the
 * checkout bar and showing the notes toolbar, but only when focus is gained.
 */
package com.altario.s2g.activities;

import android.view.View;

class Cart$2 implements View.OnFocusChangeListener {
    final Cart cart;
    Cart$2(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Losing focus does nothing, so clearFocus in the OK handler keeps the layout that handler
        // set.
        if(v.isFocused()) {
            if(cart.checkoutLayout.getVisibility() != View.GONE)
                cart.checkoutLayout.setVisibility(View.GONE);
            if(cart.notesToolbar.getVisibility() != View.VISIBLE)
                cart.notesToolbar.setVisibility(View.VISIBLE);
        }
    }
}
