/*
 * Volley success callback for the clubs configuration request, handing the parsed clubs to the
 * completion handler.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.ClubsDOMParser;

/**
 * Success listener of the clubs configuration: the clubs read from the XML answer.
 */
public class WSManagerUserApi$11 implements Response.Listener {
    final WSManagerUserApi api;
    final WSCompletionHandler handler;

    public WSManagerUserApi$11(WSManagerUserApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object response) {
        // The response is cast to String, so the request must deliver string bodies; a parse
        // exception is not caught here.
        this.handler.onCompletion(ClubsDOMParser.parseClubs((String) response), null);
    }
}
