/*
 * Error listener for the app-config request. It converts the Volley error with parseError and
 * reports it to the completion handler.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerAppConfigApi$2 implements Response.ErrorListener {
    final WSManagerAppConfigApi api;
    final WSCompletionHandler handler;

    public WSManagerAppConfigApi$2(WSManagerAppConfigApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The result is null, which marks the request as failed for the caller.
        this.handler.onCompletion(null, VolleyWebServiceManager.parseError(error));
    }
}
