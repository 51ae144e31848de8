/*
 * Receives the cart screen's success broadcasts and forwards each action to the matching Cart
 * method. In setupSlider it is registered for the nine actions tested here; any other action falls
 * through every branch and is ignored.
 */
package com.altario.s2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altario.s2g.business.BusinessConstants;

class Cart$16 extends BroadcastReceiver {
    final Cart cart;
    Cart$16(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Every branch calls equals on getAction, so the action must be non-null; the
        // single-action filters registered in setupSlider give that for the broadcasts they admit.
        if (intent.getAction().equals(BusinessConstants.CART_LOADED))
        {
            cart.onCartLoaded();
        }
        else if(intent.getAction().equals(BusinessConstants.CART_UPDATED))
        {
            cart.onCartUpdated();
        }
        else if (intent.getAction().equals(BusinessConstants.FULFILLMENTS_LOADED))
        {
            cart.onFulfillmentsLoaded();
        }
        else if (intent.getAction().equals(BusinessConstants.CHECKOUT_LOADED))
        {
            // Checkout steps chain through broadcasts. A loaded checkout is submitted at once, and
            // the CHECKOUT_SUBMITTED branch below then starts the fulfillments load.
            Cart.submitCheckout();
        }
        else if (intent.getAction().equals(BusinessConstants.CHECKOUT_SUBMITTED))
        {
            // Static call, so no Cart state is read before the fulfillments request goes out.
            Cart.loadFulfillments();
        }
        else if (intent.getAction().equals(BusinessConstants.SUBSTITUTIONS_SET))
        {
            cart.onSubstitutionsSet();
        }
        else if (intent.getAction().equals(BusinessConstants.COMMENTS_LOADED))
        {
            cart.onCommentsLoaded();
        }
        else if (intent.getAction().equals(BusinessConstants.COMMENTS_SAVED))
        {
            cart.onCommentsSaved();
        }
        else if (intent.getAction().equals(BusinessConstants.CART_EMPTIED))
        {
            cart.onCartEmptied();
        }
    }
}
