/*
 * Wraps a Volley string request that is always a GET, sends the map given to the constructor as
 * its HTTP headers, and logs each response and error before passing it on to the listener and
 * error listener supplied at construction.
 */
package com.altario.scan.access;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VolleyStringRequest extends StringRequest {

    String cachedResponse;
    Map<String, String> params;

    public VolleyStringRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);

        this.params = params;
        this.cachedResponse = null;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The constructor's map is returned as is, so each entry goes out as a request header; for
        // the product lookup it comes from WebServiceManager.buildHeaders.
        return params;
    }

    @Override
    protected final void deliverResponse(String response) {
        Log.d("TAG", "RESPONSE: " + response);
        super.deliverResponse(response);
    }

    @Override
    public final void deliverError(VolleyError error) {

        // An error raised before any HTTP reply arrives carries no networkResponse, so only its
        // message is logged.
        if (error.networkResponse != null) {
            Log.d("TAG", "RESPONSE CODE: " + error.networkResponse.statusCode);
            Log.d("TAG", "NETWORK RESPONSE: " + error.networkResponse.toString());
        }

        Log.d("TAG", "MESSAGE RESPONSE: " + error.getMessage());
        super.deliverError(error);
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        return super.getBody();
    }
}
