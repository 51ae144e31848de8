/*
 * Success listener that forwards the string response unchanged to the completion handler, with a
 * null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerCouponsApi$5 implements Response.Listener {
    final WSManagerCouponsApi api;
    final WSCompletionHandler handler;

    public WSManagerCouponsApi$5(WSManagerCouponsApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object o) {
        String response = (String) o;

        // No parsing happens, so callers receive the body exactly as the request delivered it.
        this.handler.onCompletion(response, null);

    }
}
