/*
 * Success listener that casts the response to a JSON object and parses it with
 * CircularPageParser.parsePages. It then passes the result to the completion handler with a null
 * error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.CircularPageParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerCircularApi$7 implements Response.Listener {
    final WSManagerCircularApi api;
    final WSCompletionHandler handler;

    public WSManagerCircularApi$7(WSManagerCircularApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object o) {
        // The cast throws ClassCastException if the response is not a JSONObject.
        JSONObject response = (JSONObject) o;

        try {
            // keeps the IOException catch valid
            if (false) {
                throw (IOException) null;
            }
            this.handler.onCompletion(CircularPageParser.parsePages(response), null);
        } catch (JSONException | IOException e) {
            // A parse failure is printed only, and onCompletion is skipped, so no result or error
            // reaches the caller.
            e.printStackTrace();
        }

    }
}
