/*
 * OK button of the notes toolbar: logs the event, restores the checkout bar, hides the keyboard
 * and saves the comment text.
 */
package com.altario.s2g.activities;

import android.view.View;

import com.altario.logging.Logger;
import com.altario.util.DisplayUtils;

class Cart$3 implements View.OnClickListener {
    final Cart cart;

    Cart$3(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onClick(View v)
    {
        Logger.getInstance().logAnalytics(new Cart$3$1(this));

        if(cart.checkoutLayout.getVisibility() != View.VISIBLE)
            cart.checkoutLayout.setVisibility(View.VISIBLE);
        if(cart.notesToolbar.getVisibility() != View.GONE)
            cart.notesToolbar.setVisibility(View.GONE);

        DisplayUtils.hideKeyboard(cart.commentsEditText, cart);

        // saveComments reads the field's current text. A later COMMENTS_SAVED broadcast copies
        // that text into cart.cartId, which onKeyboardDismissed restores.
        cart.saveComments();
        cart.commentsEditText.clearFocus();
    }
}
