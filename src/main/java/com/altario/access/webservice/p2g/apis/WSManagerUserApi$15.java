/*
 * Error handler for the clubs update, built on VolleyErrorHandler.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.VolleyError;
import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

import java.util.List;

/**
 * Error handler of the clubs update (a 401 or 403 is handled by VolleyErrorHandler): the clubs that
 * were sent go back with the error, so the caller still has what the user chose.
 */
public class WSManagerUserApi$15 extends VolleyErrorHandler {
    final WSManagerUserApi api;
    final List<Club> clubs;
    final WSCompletionHandler handler;

    public WSManagerUserApi$15(WSManagerUserApi api, List<Club> clubs, WSCompletionHandler handler) {
        this.api = api;
        this.clubs = clubs;
        this.handler = handler;
    }

    @Override
    public final void onError(VolleyError error) {
        ErrorMessage errorMessage = VolleyWebServiceManager.parseError(error);
        // Unlike the other error listeners, this one passes a non-null result: the same list that
        // was sent, alongside the parsed error.
        this.handler.onCompletion(this.clubs, errorMessage);
    }
}
