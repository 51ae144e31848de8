/*
 * Handles the reply for the store's circulars. On success the response list replaces the manager's
 * circulars and the delegate is told. On failure nothing is logged or reset, and the delegate's
 * error callback gets no details.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.CircularsDelegate;

import java.util.List;

public class SpecialsListManager$3 implements WSCompletionHandler
{
    final CircularsDelegate delegate;
    final SpecialsListManager manager;

    public SpecialsListManager$3(final SpecialsListManager manager, final CircularsDelegate delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(final Object o, final ErrorMessage errorMessage) {
        if (errorMessage == null) {
            manager.circulars = (List<Circular>)o;
            this.delegate.handleCircularsSuccess();
        } else {
            this.delegate.handleCircularsError();
        }
    }
}
