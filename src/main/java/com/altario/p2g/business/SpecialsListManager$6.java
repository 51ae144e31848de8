/*
 * Handles the reply for a single item named by a notification. It checks the result rather than
 * the error. A non-null item clears the manager's items, becomes its only entry and is passed to
 * onProductSelected. A null result dismisses the details without looking at the error.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.gui.delegates.ProximityProductDetailsDelegate;

public class SpecialsListManager$6 implements WSCompletionHandler
{
    final ProximityProductDetailsDelegate delegate;
    final SpecialsListManager manager;

    public SpecialsListManager$6(final SpecialsListManager manager, final ProximityProductDetailsDelegate delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(final Object o, final ErrorMessage errorMessage) {
        if (o != null) {
            final CircularItem circularItem = (CircularItem)o;
            manager.items.clear();
            manager.items.add(circularItem);
            delegate.onProductSelected(circularItem);
        } else {
            delegate.onDetailsDismissed();
        }
    }
}
