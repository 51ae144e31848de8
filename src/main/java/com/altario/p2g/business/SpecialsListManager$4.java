/*
 * Handles the reply for a circular's page list. On success the list is stored as the manager's
 * pages and the same list is passed to the delegate. On failure the error is forwarded after the
 * rating reset.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.CircularPagesDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.List;

class SpecialsListManager$4 implements WSCompletionHandler
{
    final CircularPagesDelegate delegate;
    final SpecialsListManager manager;

    SpecialsListManager$4(final SpecialsListManager manager, final CircularPagesDelegate delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(final Object o, final ErrorMessage errorMessage) {
        if (errorMessage == null) {
            manager.pages = (List<CircularPage>)o;
            this.delegate.handlePagesSuccess((List<CircularPage>)o);
        } else {
            // Code -1, which other handlers log as no Internet connection, skips the rating reset.
            if (errorMessage.code != -1) {
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }
            this.delegate.handlePagesError(errorMessage);
        }
    }
}
