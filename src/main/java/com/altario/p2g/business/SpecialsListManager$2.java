/*
 * Handles the reply for one category's items. On success it sorts them by sort key, with keyless
 * items last, appends them to the manager's items and notifies the delegate. On failure it logs a
 * message chosen by error code and forwards the error.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.CircularItemsDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SpecialsListManager$2 implements WSCompletionHandler
{
    final CircularItemsDelegate delegate;
    final SpecialsListManager manager;

    public SpecialsListManager$2(final SpecialsListManager manager, final CircularItemsDelegate delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(final Object o, final ErrorMessage errorCode) {
        if (errorCode == null) {
            final List<CircularItem> list = (List<CircularItem>)o;
            // The sort covers only this response; addAll leaves whatever items already held in
            // front, unsorted against the new ones.
            Collections.sort(list, new SpecialsListManager$2$1(this));
            manager.items.addAll(list);
            delegate.handleItemsSuccess();
        } else {
            String errorMessage;
            // Codes other than -1 reset the app rating's required actions; a 404 is logged as '404
            // No content', and a 500 as '500 Unexpected response code'.
            if (errorCode.code == 400) {
                errorMessage = String.format(Locale.ENGLISH, "%d Bad request", errorCode.code);
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            } else if (errorCode.code == 404) {
                errorMessage = String.format(Locale.ENGLISH, "%d No content", errorCode.code);
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            } else if (errorCode.code == -1) {
                errorMessage = "No Internet connection";
            } else {
                errorMessage = String.format(Locale.ENGLISH, "%d Unexpected response code", errorCode.code);
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }
            Logger.getInstance().logError(errorMessage);
            delegate.handleItemsError(errorCode);
        }
    }
}
