/*
 * Handles completion of a delete-all request. On success it deletes every SL_PRODUCTS row whose
 * source is not DigitalCoupons and then notifies the delegate. On failure it calls the same
 * delegate method and logs a message chosen by the error code.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.ShoppingListDeleteAllDelegate;

import java.util.Locale;

public class ShoppingListManager$7 implements WSCompletionHandler {
    /**
     * May be null; both paths then finish without a callback.
     */
    final ShoppingListDeleteAllDelegate delegate;

    public ShoppingListManager$7(ShoppingListManager manager, ShoppingListDeleteAllDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(Object returnObject, ErrorMessage error) {
        String message;
        if (error == null) {
            ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
            // Rows with a null source also stay, because != against NULL is not true in SQL.
            dbAdapter.database.delete("SL_PRODUCTS", "source!=?", new String[]{"DigitalCoupons"});
            if (this.delegate != null) {
                this.delegate.handleShoppingListDeleteAllSuccess();
            }
        } else {
            if (this.delegate != null) {
                this.delegate.handleShoppingListDeleteAllSuccess();
            }

            switch(error.code) {
                case -1:
                    message = "No Internet connection";
                    break;
                default:
                    message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
            }

            Logger.getInstance().logError(message);
        }

    }
}
