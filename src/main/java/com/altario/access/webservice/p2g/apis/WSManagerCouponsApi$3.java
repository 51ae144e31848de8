/*
 * Success listener that runs the raw string response through CouponsListParser.getValueFormatted.
 * It then hands the result to the completion handler with a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.CouponsListParser;

public class WSManagerCouponsApi$3 implements Response.Listener {
    final WSManagerCouponsApi api;
    final WSCompletionHandler handler;

    public WSManagerCouponsApi$3(WSManagerCouponsApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object o) {
        String response = (String) o;
        // Unlike the coupons-list listener, a blank response is not handled separately here and
        // goes straight to the parser.
        this.handler.onCompletion(CouponsListParser.getValueFormatted(response), null);
    }
}
