/*
 * Error listener for a coupons request. It converts the Volley error with parseError and reports
 * it to the completion handler.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerCouponsApi$2 implements Response.ErrorListener {
    final WSManagerCouponsApi api;
    final WSCompletionHandler handler;

    public WSManagerCouponsApi$2(WSManagerCouponsApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The result is always null here, which marks the request as failed.
        this.handler.onCompletion(null, VolleyWebServiceManager.parseError(error));
    }
}
