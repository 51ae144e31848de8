/*
 * Entry points for authorization calls. Two static methods build JSON bodies and send them through
 * WebServiceManager, with a parser-backed WSHandler bound to an AuthorizationDelegate. Instance
 * methods hand out Volley listeners that forward token replies or errors to a WSCompletionHandler,
 * and fetchSessionToken starts a session token request through VolleyWebServiceManager. The
 * listeners keep a reference to the instance that created them.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.s2g.callback.AnonymousSessionTokenDelegate;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;
import com.altario.access.webservice.s2g.handlers.AuthenticateUserParser;
import com.altario.access.webservice.s2g.handlers.AuthorizationParser;

import org.json.JSONObject;

public class WSManagerAuthorizationApi {

    private static WSManagerAuthorizationApi instance;

    private WSManagerAuthorizationApi() {
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static WSManagerAuthorizationApi getInstance() {
        if (instance == null) {
            instance = new WSManagerAuthorizationApi();
        }
        return instance;
    }

    /**
     * Sends a POST whose body holds only aParam1 under "UserId"; for example, aParam1 "42" gives
     * {"UserId" :"42"}. aParam2 to aParam4 pass unchanged to WebServiceManager.post, and the
     * AuthorizationParser wrapped in the handler receives the reply for theDelegate.
     */
    public static void requestAuthorization(AuthorizationDelegate theDelegate, String aUrl, String aParam1, String aParam2, String aParam3, String aParam4) {

        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");
        jsonBuilder.append("\"UserId\" :");
        jsonBuilder.append("\"").append(aParam1).append("\"");
        jsonBuilder.append("}");

        //Callback
        WSHandler handler = new WSHandler(new AuthorizationParser(theDelegate));

        //Make web service call
        WebServiceManager manager = WebServiceManager.getInstance();
        manager.post(aUrl, aParam2, aParam3, aParam4, jsonBuilder.toString(), handler);
    }

    /**
     * Sends a PUT whose body carries aParam1 to aParam3 as Email, Password and StoreGroupId, each
     * escaped and wrapped in quotes by JSONObject.quote. aParam4 and aParam5 fill the second and
     * fourth request arguments, and the third is null.
     */
    public static void authenticateUser(AuthorizationDelegate theDelegate, String aUrl, String aParam1, String aParam2, String aParam3, String aParam4, String aParam5) {

        //Callback
        WSHandler handler = new WSHandler(new AuthenticateUserParser(theDelegate));

        //Make web service call
        WebServiceManager.getInstance().put(aUrl, aParam4, null, aParam5, "{\"Email\" : " + JSONObject.quote(aParam1) + ", \"Password\" : " + JSONObject.quote(aParam2) + ", \"StoreGroupId\" : " + JSONObject.quote(aParam3) + "}", handler);
    }

    /**
     * Listeners of the authenticated token request (VolleyWebServiceManager.requestAuthorizationToken).
     */
    public final Response.Listener onAuthenticatedAuthorizationSuccess(WSCompletionHandler handler) {
        // Each call returns a new listener bound to this instance and the given handler.
        return new WSManagerAuthorizationApi$1(this, handler);
    }

    public final Response.ErrorListener onAuthenticateAuthorizationError(WSCompletionHandler handler) {
        return new WSManagerAuthorizationApi$2(this, handler);
    }

    /**
     * Listeners of the token refresh request (VolleyWebServiceManager.fetchAuthorizationToken).
     */
    public final Response.Listener onAuthorizeFetchSuccess(WSCompletionHandler handler) {
        return new WSManagerAuthorizationApi$3(this, handler);
    }

    public final Response.ErrorListener onAuthorizeFetchError(WSCompletionHandler handler) {
        return new WSManagerAuthorizationApi$4(this, handler);
    }

    /**
     * Asks for a session token for the stored user, or an anonymous one when there is none; the
     * token map, or null on failure, goes to the delegate.
     */
    public final void fetchSessionToken(AnonymousSessionTokenDelegate delegate) {
        VolleyWebServiceManager.getInstance().postAuthorizationToken(
                new WSManagerAuthorizationApi$7(this, delegate), new WSManagerAuthorizationApi$8(this, delegate));
    }
}
