/*
 * Volley success callback for the user's clubs, merging the answer into the club list it was
 * given.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.ClubsDOMParser;

import java.util.List;

/**
 * Success listener of the user's clubs: marks the loaded clubs with the user's enrolment; an error the
 * service reports in the answer becomes the ErrorMessage.
 */
public class WSManagerUserApi$13 implements Response.Listener {
    final WSManagerUserApi api;
    final List<Club> clubs;
    final WSCompletionHandler handler;

    public WSManagerUserApi$13(WSManagerUserApi api, List<Club> clubs, WSCompletionHandler handler) {
        this.api = api;
        this.clubs = clubs;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object response) {
        try {
            // A non-string response or a parse failure is caught and reported as an ErrorMessage
            // with code 0 and the exception's message, which may be null.
            this.handler.onCompletion(ClubsDOMParser.updateClubs(this.clubs, (String) response), null);
        } catch (Throwable t) {
            // A Throwable thrown by the handler's own onCompletion is caught too, so the handler
            // then runs a second time, with the error.
            this.handler.onCompletion(null, new ErrorMessage(0, t.getMessage()));
        }
    }
}
