/*
 * Error listener that reports a failed circular request to the completion handler.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerCircularApi$10 implements Response.ErrorListener {
    final WSManagerCircularApi api;
    final WSCompletionHandler handler;

    public WSManagerCircularApi$10(WSManagerCircularApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The null result marks the failure. The error passed on is what parseError builds from
        // the Volley error.
        this.handler.onCompletion(null, VolleyWebServiceManager.parseError(error));
    }
}
