/*
 * Volley success callback for the clubs update.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;

/**
 * Success listener of the clubs update: the answer body is the result.
 */
public class WSManagerUserApi$16 implements Response.Listener {
    final WSManagerUserApi api;
    final WSCompletionHandler handler;

    public WSManagerUserApi$16(WSManagerUserApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object response) {
        // The response is passed on untouched and untyped; the caller casts it.
        this.handler.onCompletion(response, null);
    }
}
