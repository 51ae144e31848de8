/*
 * Volley error callback for the user lookup.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

/**
 * Error listener of the user lookup request: no result, and the error parsed from the VolleyError.
 */
public class WSManagerUserApi$6 implements Response.ErrorListener {
    final WSManagerUserApi api;
    final WSCompletionHandler handler;

    public WSManagerUserApi$6(WSManagerUserApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The handler always gets a null result, with the error built by parseError.
        this.handler.onCompletion(null, VolleyWebServiceManager.parseError(error));
    }
}
