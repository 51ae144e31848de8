/*
 * Volley success callback for the user update.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.CircularData.p2g.data.User;
import com.altario.access.webservice.WSCompletionHandler;

/**
 * Success listener of the user update: the server keeps the user as sent, so the sent user is the result.
 */
public class WSManagerUserApi$7 implements Response.Listener {
    final WSManagerUserApi api;
    final User user;
    final WSCompletionHandler handler;

    public WSManagerUserApi$7(WSManagerUserApi api, User user, WSCompletionHandler handler) {
        this.api = api;
        this.user = user;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object response) {
        // The response body is ignored; the result is the User object captured when the listener
        // was built.
        this.handler.onCompletion(this.user, null);
    }
}
