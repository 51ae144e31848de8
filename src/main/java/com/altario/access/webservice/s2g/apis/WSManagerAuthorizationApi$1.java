/*
 * Success listener for a token request, created by
 * WSManagerAuthorizationApi.onAuthenticatedAuthorizationSuccess. It reads the JSON reply into a
 * token map with AuthorizationParser.parseTokens and reports it to the completion handler as (map,
 * null), or as (null, error) when the tokens cannot be read.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.s2g.handlers.AuthorizationParser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerAuthorizationApi$1 implements Response.Listener {
    final WSManagerAuthorizationApi api;
    final WSCompletionHandler completionHandler;

    public WSManagerAuthorizationApi$1(WSManagerAuthorizationApi api, WSCompletionHandler handler) {
        this.api = api;
        completionHandler = handler;
    }

    @Override
    public final void onResponse(Object theResponse) {
        JSONObject object = (JSONObject) theResponse;
        new AuthorizationParser();
        try {
            Map<String, String> map = AuthorizationParser.parseTokens(object);
            completionHandler.onCompletion(map, null);
        } catch (JSONException e) {
            e.printStackTrace();
            // The error comes from a new, empty VolleyError, so the JSONException's details reach
            // only the log.
            completionHandler.onCompletion(null, VolleyWebServiceManager.parseError(new VolleyError()));
        }
    }
}
