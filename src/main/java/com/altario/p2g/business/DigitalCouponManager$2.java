/*
 * Completion handler for the card total value request built by fetchCouponsTotalValue. On success
 * it stores the response string in the manager's totalValue before notifying the delegate, so the
 * delegate can read it there. On failure totalValue keeps its previous value and the delegate gets
 * no details.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.CouponsTotalValueDelegate;

class DigitalCouponManager$2 implements WSCompletionHandler {
    final DigitalCouponManager manager;
    final CouponsTotalValueDelegate delegate;

    DigitalCouponManager$2(DigitalCouponManager manager,CouponsTotalValueDelegate delegate) {
        super();
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public void onCompletion(Object responseObject, ErrorMessage error) {
        if (error == null) {
            manager.totalValue = (String) responseObject;

            delegate.handleCouponsTotalValueSuccess();
        }
        else {
            delegate.handleCouponsTotalValueError();
        }
    }
}
