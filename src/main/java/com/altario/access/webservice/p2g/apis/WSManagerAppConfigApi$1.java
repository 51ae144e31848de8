/*
 * Success handler for the app-config request. It parses the JSON object into a string map with
 * ApplicationConfigParser, and onResult then passes its argument on to the completion handler with
 * a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.altario.access.webservice.VolleySuccessJSONObjectHandler;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.ApplicationConfigParser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerAppConfigApi$1 extends VolleySuccessJSONObjectHandler {
    final WSManagerAppConfigApi api;
    final WSCompletionHandler handler;

    public WSManagerAppConfigApi$1(WSManagerAppConfigApi api, WSCompletionHandler handler) {
        super();
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final Object parseInBackground(JSONObject response) {
        Map<String, String> data;
        try {
            data = ApplicationConfigParser.parseAppConfig(response);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException is printed and swallowed, so this method returns null instead of
            // throwing.
            data = null;
        }

        return data;
    }

    @Override
    public final void onResult(Object result) {
        // The error argument is always null here, so a null result only tells the caller that
        // parsing produced nothing.
        this.handler.onCompletion(result, null);
    }
}
