/*
 * Completion callback for the receipts total-savings call. On success it stores the response
 * string in the manager's totalSavings field before notifying the delegate, so the field is
 * already set when the delegate runs. On error, the field keeps its previous value.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.ReceiptTotalSavingsDelegate;

public class ReceiptsManagerTotalSavingsHandler implements WSCompletionHandler {
	final ReceiptsManager manager;
	final ReceiptTotalSavingsDelegate delegate;

	public ReceiptsManagerTotalSavingsHandler(ReceiptsManager manager, ReceiptTotalSavingsDelegate receiptTotalSavingsDelegate) {
		this.manager = manager;
		delegate = receiptTotalSavingsDelegate;
	}

	@Override
	public final void onCompletion(Object response, ErrorMessage errorMessage) {
		if (errorMessage == null) {
			manager.totalSavings = (String) response;
			delegate.handleReceiptTotalSavingsSuccess();
		} else {
			delegate.handleReceiptTotalSavingsError();
		}
	}
}
