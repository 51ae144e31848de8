/*
 * Success listener that casts the response to a JSON object and parses it with
 * CircularItemsParser.parseItemIndex. It then hands the result to the completion handler with a
 * null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.CircularItemsParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerCircularApi$9 implements Response.Listener {
    final WSManagerCircularApi api;
    final WSCompletionHandler handler;

    public WSManagerCircularApi$9(WSManagerCircularApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object o) {
        JSONObject response = (JSONObject) o;

        try {
            this.handler.onCompletion(CircularItemsParser.parseItemIndex(response), null);
        } catch (JSONException e) {
            // A JSONException is only printed, and onCompletion is not called, so the caller gets
            // no callback.
            e.printStackTrace();
        }

    }
}
