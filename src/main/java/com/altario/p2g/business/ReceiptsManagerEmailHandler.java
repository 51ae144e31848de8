/*
 * Completion callback for a receipt email web service call. No error message means success and any
 * error message means failure; the result goes straight to the delegate.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.EmailDelegate;

public class ReceiptsManagerEmailHandler implements WSCompletionHandler {

	final ReceiptsManager manager;

	final EmailDelegate delegate;

	public ReceiptsManagerEmailHandler(ReceiptsManager manager, EmailDelegate delegate) {
		this.manager = manager;
		this.delegate = delegate;
	}

	@Override
	public final void onCompletion(Object response, ErrorMessage errorMessage) {
		if (errorMessage == null) {
			delegate.handleEmailSuccess();
		} else {
			delegate.handleEmailError();
		}
	}

}
