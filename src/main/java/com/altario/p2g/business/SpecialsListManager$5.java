/*
 * Handles the reply for one page's items. On success it sorts the index's item list in place by
 * sort key and stores that same list in itemsByPage under the index's page ID, replacing any
 * earlier list for that page, then notifies the delegate. On failure it resets the app rating's
 * required actions unless the code is -1, and forwards the error.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularPageItemIndex;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.CircularItemsDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.Collections;

class SpecialsListManager$5 implements WSCompletionHandler
{
    final CircularItemsDelegate delegate;
    final SpecialsListManager manager;

    SpecialsListManager$5(final SpecialsListManager manager, final CircularItemsDelegate delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(final Object o, final ErrorMessage errorMessage) {
        if (errorMessage == null) {
            CircularPageItemIndex index = (CircularPageItemIndex)o;
            Collections.sort(index.items, new SpecialsListManager$5$1(this));
            manager.itemsByPage.put(index.pageId, index.items);
            delegate.handleItemsSuccess();
        } else {
            if (errorMessage.code != -1) {
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }
            delegate.handleItemsError(errorMessage);
        }
    }
}
