/*
 * Error listener that reports a failed request to the completion handler as a null result together
 * with the VolleyError converted by VolleyWebServiceManager.parseError. It holds the authorization
 * API instance and the handler it was given at construction.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerAuthorizationApi$6 implements Response.ErrorListener {
    final WSManagerAuthorizationApi api;
    final WSCompletionHandler completionHandler;

    public WSManagerAuthorizationApi$6(WSManagerAuthorizationApi api, WSCompletionHandler handler) {
        this.api = api;
        completionHandler = handler;
    }

    @Override
    public final void onErrorResponse(VolleyError theVolleyError) {
        completionHandler.onCompletion(null, VolleyWebServiceManager.parseError(theVolleyError));
    }
}
