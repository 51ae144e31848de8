/*
 * Receives the failure broadcasts and forwards each one to a Cart method. Most of those methods
 * show an alert offering a retry or a close. A failed comments load is the exception: it only
 * closes the progress dialog.
 */
package com.altario.s2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altario.s2g.business.BusinessConstants;

class Cart$17 extends BroadcastReceiver {
    final Cart cart;
    Cart$17(Cart cart)
    {
        this.cart = cart;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is passed through so each handler can read its Error Message extra. The
        // checkout submit handler also reads the Error code extra.
        if (intent.getAction().equals(BusinessConstants.CART_LOAD_FAILED))
        {
            cart.showCartLoadError(intent);
        }
        else if (intent.getAction().equals(BusinessConstants.FULFILLMENTS_LOAD_FAILED))
        {
            cart.showFulfillmentsLoadError(intent);
        }
        else if (intent.getAction().equals(BusinessConstants.CHECKOUT_LOAD_FAILED))
        {
            cart.showCheckoutLoadError(intent);
        }
        else if (intent.getAction().equals(BusinessConstants.CHECKOUT_SUBMIT_FAILED))
        {
            cart.showCheckoutSubmitError(intent);
        }
        else if (intent.getAction().equals(BusinessConstants.SUBSTITUTIONS_SET_FAILED))
        {
            cart.showSubstitutionsError(intent);
        }
        else if (intent.getAction().equals(BusinessConstants.COMMENTS_LOAD_FAILED))
        {
            // No intent is passed here, so a failed comments load shows no message to the user.
            cart.onCommentsLoadFailed();
        }
        else if (intent.getAction().equals(BusinessConstants.COMMENTS_SAVE_FAILED))
        {
            cart.showCommentsSaveError(intent);
        }
        else if(intent.getAction().equals(BusinessConstants.EMPTY_CART_FAILED))
        {
            cart.showEmptyCartError(intent);
        }
    }
}
