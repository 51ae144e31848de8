/*
 * Success listener that casts the response to a JSON array and parses it with
 * CircularCategoryParser.parseCategories. It then passes the result to the completion handler with
 * a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.CircularCategoryParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class WSManagerCircularApi$1 implements Response.Listener {
    final WSManagerCircularApi api;
    final WSCompletionHandler handler;

    public WSManagerCircularApi$1(WSManagerCircularApi api, WSCompletionHandler handler) {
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
            this.handler.onCompletion(CircularCategoryParser.parseCategories(response), null);
        } catch (JSONException | IOException e) {
            // On a parse failure only the stack trace is printed, and onCompletion is never
            // called, so the caller gets neither a result nor an error.
            e.printStackTrace();
        }

    }
}
