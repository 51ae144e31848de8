/*
 * Holds the single Volley request queue shared by the app's web calls, plus helpers that turn a
 * Volley failure into a WebServiceError and build a request's header map. send adds straight to
 * the queue, so init (or a direct assignment of requestQueue) must run first; isReady tells
 * whether that has happened.
 */
package com.altario.scan.access;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.altario.scan.Utils;

import java.util.HashMap;
import java.util.Map;

public enum  WebServiceManager {

    INSTANCE;

    public RequestQueue requestQueue;

    public boolean isReady() {
        return requestQueue != null;
    }

    public void init(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void send(Request<?> request) {
        requestQueue.add(request);
    }

    public static WebServiceError fromVolleyError(VolleyError error) {
        Utils.log("TAG", "ERROR: "+ error.toString());
        Integer statusCode = null;
        // A 403 reply yields status 403, while a failure with no networkResponse yields -1; the
        // error's message is always null.
        if (error.networkResponse instanceof NetworkResponse) {
            NetworkResponse response = error.networkResponse;
            statusCode = response.statusCode;
        } else {
            statusCode = -1;
        }
        return new WebServiceError(statusCode, null);
    }

    public static Map<String, String> buildHeaders(String token, String acceptHeader) {
        HashMap<String, String> headers = new HashMap<String, String>();

        // A null token leaves out Authorization entirely, but Accept is always set, even to null.
        if (token != null) {
            headers.put("Authorization", token);
        }

        headers.put("Accept", acceptHeader);
        return headers;
    }
}
