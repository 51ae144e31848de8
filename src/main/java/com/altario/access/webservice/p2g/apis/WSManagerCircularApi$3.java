/*
 * Success listener that casts the response to a JSON array and parses it with
 * CircularItemsParser.parseItems. It then hands the result to the completion handler with a null
 * error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.CircularItemsParser;

import org.json.JSONArray;
import org.json.JSONException;

public class WSManagerCircularApi$3 implements Response.Listener {
    final WSManagerCircularApi api;
    final WSCompletionHandler handler;

    public WSManagerCircularApi$3(WSManagerCircularApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object o) {
        JSONArray response = (JSONArray) o;

        try {
            this.handler.onCompletion(CircularItemsParser.parseItems(response), null);
        } catch (JSONException e) {
            // A JSONException is only printed, and onCompletion is skipped, so the caller gets no
            // callback.
            e.printStackTrace();
        }

    }
}
