/*
 * Success listener that ignores the reply body and reports completion with both result and error
 * null, so the handler learns only that the request succeeded.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerAuthorizationApi$5 implements Response.Listener {
    final WSManagerAuthorizationApi api;
    final WSCompletionHandler completionHandler;

    public WSManagerAuthorizationApi$5(WSManagerAuthorizationApi api, WSCompletionHandler handler) {
        this.api = api;
        completionHandler = handler;
    }

    @Override
    public final void onResponse(Object theResponse) {
        completionHandler.onCompletion(null, null);
    }
}
