/*
 * Entry point for a product lookup: it makes sure the shared Volley queue exists, then runs the
 * product API call and sorts the outcome for the delegate. A 403 error goes to onForbidden, any
 * other error or a null result goes to onResult with a null product, and a product goes to
 * onResult with a null error.
 */
package com.altario.scan.business;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.altario.scan.access.WebServiceCompletionHandler;
import com.altario.scan.access.WebServiceError;
import com.altario.scan.access.WebServiceManager;
import com.altario.scan.access.managers.WebServiceManagerProductApi;
import com.altario.scan.callback.ProductDelegate;
import com.altario.scan.model.Product;

public enum ProductManager {

    INSTANCE;

    public final void fetchProduct(final ProductDelegate delegate, Context context, String accessToken, final String remoteSID, String upc) {

        // Creates the queue directly rather than through init, so the given context is used as is
        // instead of its application context.
        if (WebServiceManager.INSTANCE.requestQueue == null) {
            WebServiceManager.INSTANCE.requestQueue = Volley.newRequestQueue(context);
        }


        WebServiceManagerProductApi.INSTANCE.fetchProduct(accessToken, remoteSID, upc, new WebServiceCompletionHandler() {
            @Override
            public void onCompleted(Object result, WebServiceError error) {
                if (error != null || result == null) {

                    if (error != null && error.statusCode == 403) {
                        delegate.onForbidden();
                    } else {
                        delegate.onResult(null, error);
                    }
                } else {
                    if (delegate != null) {
                        delegate.onResult((Product) result, null);
                    }
                }
            }
        });
    }
}
