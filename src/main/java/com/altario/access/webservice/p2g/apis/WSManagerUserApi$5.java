/*
 * Volley success callback for the user lookup, handing the parsed User to the completion handler.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.UserParser;

/**
 * Success listener of the user lookup: the user read from the XML answer.
 */
public class WSManagerUserApi$5 implements Response.Listener {
    final WSManagerUserApi api;
    final WSCompletionHandler handler;

    public WSManagerUserApi$5(WSManagerUserApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast requires a string response; parse exceptions are not caught here.
        this.handler.onCompletion(UserParser.parseUser((String) response), null);
    }
}
