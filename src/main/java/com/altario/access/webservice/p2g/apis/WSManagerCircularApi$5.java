/*
 * Success listener that casts the response to a JSON array and parses it with
 * CircularIndexParser.parseCirculars. It then passes the result to the completion handler with a
 * null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.CircularIndexParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class WSManagerCircularApi$5 implements Response.Listener {
    final WSManagerCircularApi api;
    final WSCompletionHandler handler;

    public WSManagerCircularApi$5(WSManagerCircularApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object o) {
        // The cast throws ClassCastException if the response is not a JSONArray.
        JSONArray response = (JSONArray) o;

        try {
            // keeps the IOException catch valid
            if (false) {
                throw (IOException) null;
            }
            this.handler.onCompletion(CircularIndexParser.parseCirculars(response), null);
        } catch (JSONException | IOException e) {
            // A parse failure only prints the stack trace, and onCompletion is never reached, so
            // the caller hears nothing back.
            e.printStackTrace();
        }

    }
}
