/*
 * Forwards the result of an email request to the delegate through handleEmailSuccess or
 * handleEmailError, and on failure also logs a message chosen by the error code.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.EmailDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.Locale;

public class ShoppingListManager$8 implements WSCompletionHandler {
    /**
     * Must be non-null, since both paths call it without a check.
     */
    final EmailDelegate delegate;

    public ShoppingListManager$8(ShoppingListManager manager, EmailDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(Object returnObject, ErrorMessage error) {
        String message;
        if (error == null) {
            this.delegate.handleEmailSuccess();
        } else {
            this.delegate.handleEmailError();
            // Every failure except -1 also calls AppRatingUtils.resetRequiredActions; 400 and the
            // default case put the numeric code in the message, 404 does not.
            switch(error.code) {
                case -1:
                    message = "No Internet connection";
                    break;
                case 400:
                    message = String.format(Locale.getDefault(), "%d Bad request", error.code);
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                case 404:
                    message = "Resource not found";
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                default:
                    message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }

            Logger.getInstance().logError(message);
        }

    }
}
