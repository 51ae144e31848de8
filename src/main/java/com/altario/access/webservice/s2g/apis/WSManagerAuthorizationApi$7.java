/*
 * Success listener built by WSManagerAuthorizationApi.fetchSessionToken: it reads the session
 * token reply into a map with AuthorizationParser.parseTokens and passes that map to the
 * AnonymousSessionTokenDelegate. Unlike the completion-handler listeners, it carries no error
 * object, so a null map is the only failure signal.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.s2g.callback.AnonymousSessionTokenDelegate;
import com.altario.access.webservice.s2g.handlers.AuthorizationParser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerAuthorizationApi$7 implements Response.Listener {
    final WSManagerAuthorizationApi api;
    final AnonymousSessionTokenDelegate sessionTokenDelegate;

    public WSManagerAuthorizationApi$7(WSManagerAuthorizationApi api, AnonymousSessionTokenDelegate delegate) {
        this.api = api;
        sessionTokenDelegate = delegate;
    }

    @Override
    public final void onResponse(Object theResponse) {
        JSONObject object = (JSONObject) theResponse;
        new AuthorizationParser();
        try {
            Map<String, String> map = AuthorizationParser.parseTokens(object);
            sessionTokenDelegate.onSessionToken(map);
        } catch (JSONException e) {
            e.printStackTrace();
            VolleyWebServiceManager.parseError(new VolleyError());
            // When the tokens cannot be read, the delegate receives null in place of a map.
            sessionTokenDelegate.onSessionToken(null);
        }
    }
}
