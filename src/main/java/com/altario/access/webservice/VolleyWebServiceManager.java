/*
 * Singleton front end for Volley calls with two queues: enqueue logs each request in debug-signed
 * builds, sets its retry policy and routes it by tag, putting the three authorization-token
 * requests on authRequestQueue and all others on requestQueue. Token requests carry completion
 * handlers: requestAuthorizationToken wraps a TokenPostHandler and fetchAuthorizationToken a
 * TokenRefreshHandler. Those handlers save the returned token and re-add the waiting request
 * (pendingRequest or the original) straight to authRequestQueue. buildHeaders supplies the shared
 * header set, and futures collects RequestFutures that FutureWaiter waits on.
 */
package com.altario.access.webservice;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the WebService request queue and handling of web service calls and parsing.
 *
 */
public class VolleyWebServiceManager{
    /**
     * Parse VolleyError and convert to an ErrorMessage object.
     *
     * @param error
     * @return ErrorMessage
     */
    public static ErrorMessage parseError(VolleyError error) {
        // With a network response, the message carries its status code and the body decoded with
        // the platform default charset; without one it is -1 with a null body.
        ErrorMessage errorMessage;
        if(error.networkResponse != null){
            String errorBody = new String(error.networkResponse.data);
            errorMessage = new ErrorMessage(error.networkResponse.statusCode, errorBody);
        }else{
            errorMessage = new ErrorMessage(-1, null);
        }
        return errorMessage;
    }

    /**
     * Called by FutureWaiter after every registered future is done and the list is cleared.
     */
    public static interface Callback{
        public void onComplete();
    }

    /**
     * The singleton instance.
     */
    private static VolleyWebServiceManager instance;
    /**
     * Both queues are built when the singleton is created, so the app context must already be
     * available on the first getInstance call.
     */
    private RequestQueue requestQueue = Volley.newRequestQueue(DataUtils.getAppContext());
    /**
     * Package-visible so the token handlers can re-add requests directly, which skips enqueue's
     * logging and retry policy.
     */
    RequestQueue authRequestQueue = Volley.newRequestQueue(DataUtils.getAppContext());

    /**
     * Shared with FutureWaiter, which waits on each entry and then clears the list.
     */
    List<RequestFuture> futures = new ArrayList<RequestFuture>();

    /**
     * Request waiting for a token; after a successful token response the handlers put it on
     * authRequestQueue and reset this to null.
     */
    public Request pendingRequest;

    private VolleyWebServiceManager() {
    }

    public static VolleyWebServiceManager getInstance() {
        if(instance == null) {
            instance = new VolleyWebServiceManager();
        }
        return instance;
    }

    /**
     * Null arguments leave their header out; User-agent is always set, as Android
     * OS|release|brand|model|Version:versionName from the Build fields and the app's version name.
     */
    public static Map<String, String> buildHeaders(String authToken, String acceptType, String contentType){
        Map<String, String> headers = new HashMap<String, String>();
        if(authToken != null){
            headers.put("Authorization", authToken);
        }
        if(acceptType != null){
            headers.put("Accept", acceptType);
        }
        if(contentType != null){
            headers.put("Content-Type", contentType);
        }
        StringBuilder userAgent = new StringBuilder();
        userAgent.append("Android OS").append('|').append(Build.VERSION.RELEASE).append('|').append(Build.BRAND).append('|').append(Build.MODEL);
        userAgent.append("|Version:");
        userAgent.append(DataUtils.getVersionName());
        headers.put("User-agent", userAgent.toString());
        return headers;
    }


    /**
     * Logs only in debug-signed builds and skips blank messages.
     */
    public static void logDebug(String msg){
        if(DataUtils.isDebugSigned() && !DataUtils.isBlank(msg)){
            Log.d("TAG", msg);
        }
    }

    /**
     * Stores the authorization token and secret of a token response.
     */
    static void saveAuthorizationToken(Map<String, String> tokenData){
        // Mode 0 is Context.MODE_PRIVATE; commit writes both values together before returning.
        SharedPreferences.Editor editor = DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", 0).edit();
        editor.putString("authorization.token", tokenData.get("authorization_token"));
        editor.putString("authorization.secret", tokenData.get("authorization_secret"));
        editor.commit();
    }

    public final void enqueue(Request<?> request){
        // Other methods, such as PATCH, log nothing here; GET and DELETE log no body.
        switch(request.getMethod()){
            case Request.Method.GET:
                logDebug("GET " + request.getUrl());
                break;
            case Request.Method.POST:
                logDebug("POST  " + request.getUrl());
                try{
                    // The credentials request carries the user's password, so its body is not logged.
                    if(request.getTag() != WebServiceRequestEnum.POST_AUTHENTICATED_AUTHORIZATION_TOKEN){
                        logDebug("BODY " + EncodingUtils.getString(request.getBody(), "UTF-8"));
                    }
                }catch (AuthFailureError e){
                    e.printStackTrace();
                }
                break;
            case Request.Method.PUT:
                logDebug("PUT " + request.getUrl());
                try{
                    logDebug("BODY " + EncodingUtils.getString(request.getBody(), "UTF-8"));
                }catch (AuthFailureError e){
                    e.printStackTrace();
                }
                break;
            case Request.Method.DELETE:
                logDebug("DELETE " + request.getUrl());
                break;
        }
        try{
            Map<String, String> httpHeaders = request.getHeaders();


            for (String key : httpHeaders.keySet())
            {
                // The authorization value is a secret and is not logged.
                String value = "Authorization".equals(key) ? "***" : httpHeaders.get(key);
                logDebug(key + " :"+value);
            }

        }catch (AuthFailureError e){
            e.printStackTrace();
        }
        //Every request except POST_USER gets a retry policy without retries.
        if(request.getTag() != WebServiceRequestEnum.POST_USER){
            // Sets a 30000 ms timeout with 0 retries and the default backoff; POST_USER keeps
            // whatever policy it already carries.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // The tag must be a WebServiceRequestEnum: any other tag makes the cast throw
        // ClassCastException, and a null tag makes the switch throw NullPointerException.
        switch ((WebServiceRequestEnum)request.getTag()) {
            case POST_AUTHORIZATION:
            case PUT_AUTHENTICATE_EXISTING_AUTHORIZATION_TOKEN:
            case POST_AUTHENTICATED_AUTHORIZATION_TOKEN:
                // These requests are kept on their own queue, which cancelAll does not reach.
                this.authRequestQueue.add(request);
                break;
            default:
                requestQueue.add(request);
                break;
        }
    }

    /**
     * Futures added here are the ones FutureWaiter waits on and then clears.
     */
    public final void addFuture(RequestFuture future){
        futures.add(future);
    }

    /**
     * Cancels matching requests only in requestQueue; token requests on authRequestQueue keep
     * running.
     */
    final public void cancelAll(Object tag){
        requestQueue.cancelAll(tag);
    }

    /* ===============================================================================================================
        The following section handles the mechanism to add and process
        requests to fetch an authorization token.
     ===============================================================================================================
    */
    final public void requestAuthorizationToken(AuthorizationTokenPOSTDelegate delegate, String userName, String password, boolean isNetowrkingNeeded) {
        // Reads the URL, store group and API key from configuration, then sends the credentials
        // through the listeners that WSManagerAuthorizationApi builds around a TokenPostHandler.
        WSManagerAuthorizationApi authApi = WSManagerAuthorizationApi.getInstance();
        String url = ConfigurationManager.getInstance().getUrl("AuthenticatedAuthorizationTokenURL");
        String storeGroupID = ConfigurationManager.getInstance().getValue("StoreGroupID");
        String authorizationKey = ConfigurationManager.getInstance().getApiKey("AuthorizationApiKey");
        TokenPostHandler completionHandler = new TokenPostHandler(this, delegate, isNetowrkingNeeded);
        JSONObject jsonObject;


        try {
            jsonObject = new JSONObject();
            // String.valueOf turns a null argument into the text null, so the key is still sent.
            jsonObject.put("Email", String.valueOf(userName));
            jsonObject.put("Password", String.valueOf(password));
            jsonObject.put("StoreGroupId", String.valueOf(storeGroupID));
            // The API key is sent as the Authorization header, with the session media type as
            // Accept.
            VolleyJsonObjectRequest request = new VolleyJsonObjectRequest(Request.Method.POST, url, buildHeaders(authorizationKey, "vnd.altario.session+json", "application/json"), jsonObject, authApi.onAuthenticatedAuthorizationSuccess(completionHandler), authApi.onAuthenticateAuthorizationError(completionHandler));
            // This tag sends the request to authRequestQueue and keeps enqueue from logging its
            // password-bearing body.
            request.setTag(WebServiceRequestEnum.POST_AUTHENTICATED_AUTHORIZATION_TOKEN);
            request.bodyContentType = "application/json";
            getInstance().enqueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new token for the stored user and passes a TokenRefreshHandler holding
     * originalRequest to the listeners, so that request can be re-sent once a token arrives.
     */
    final public void fetchAuthorizationToken(Request originalRequest){
        WSManagerAuthorizationApi authApi = WSManagerAuthorizationApi.getInstance();
        TokenRefreshHandler completionHandler = new TokenRefreshHandler(this, originalRequest);
        postAuthorizationToken(authApi.onAuthorizeFetchSuccess(completionHandler), authApi.onAuthorizeFetchError(completionHandler));
    }

    /**
     * Posts for a session token for the stored user; the answer goes to the listeners.
     */
    final public void postAuthorizationToken(Response.Listener listener, Response.ErrorListener errorListener){
        String url = ConfigurationManager.getInstance().getUrl("AuthorizationTokenURL");
        // With no UserGuid stored, the id is empty and the body becomes {"UserId" :""}.
        String userId = DataUtils.getAppPreferences().getString("UserGuid", "");
        String authorizationKey = ConfigurationManager.getInstance().getApiKey("AuthorizationApiKey");

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"UserId\" :\"").append(userId).append("\"}");
        JSONObject jsonObject;
        try {
            // A UserGuid containing a double quote makes this parse throw JSONException; then
            // nothing is enqueued and neither listener is called.
            jsonObject = new JSONObject(stringBuilder.toString());
            VolleyJsonObjectRequest request = new VolleyJsonObjectRequest(Request.Method.POST, url, buildHeaders(authorizationKey , "vnd.altario.session+json", "application/json"), jsonObject, listener, errorListener);
            request.bodyContentType = "application/json";
            // POST_AUTHORIZATION routes the request to authRequestQueue and gives it the no-retry
            // policy.
            request.setTag(WebServiceRequestEnum.POST_AUTHORIZATION);
            getInstance().enqueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
