package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

/**
 * This error listener reports a null result together with the request error, so callers can tell a
 * failure from an empty result.
 */
public class WSManagerCircularApi$12 implements Response.ErrorListener {
    final WSManagerCircularApi api;
    final WSCompletionHandler handler;

    public WSManagerCircularApi$12(WSManagerCircularApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.handler.onCompletion(null, VolleyWebServiceManager.parseError(error));
    }
}
