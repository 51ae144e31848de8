/*
 * Error listener built by WSManagerAuthorizationApi.fetchSessionToken; any failed session token
 * request ends with the delegate receiving null.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.s2g.callback.AnonymousSessionTokenDelegate;

public class WSManagerAuthorizationApi$8 implements Response.ErrorListener {
    final WSManagerAuthorizationApi api;
    final AnonymousSessionTokenDelegate sessionTokenDelegate;

    public WSManagerAuthorizationApi$8(WSManagerAuthorizationApi api, AnonymousSessionTokenDelegate delegate) {
        this.api = api;
        sessionTokenDelegate = delegate;
    }

    @Override
    public final void onErrorResponse(VolleyError theVolleyError) {
        VolleyWebServiceManager.parseError(new VolleyError());
        // theVolleyError is not passed on, so the delegate gets the same null it gets for an
        // unreadable reply and cannot tell the two cases apart.
        sessionTokenDelegate.onSessionToken(null);
    }
}
