/*
 * Turns a failed store-details request into a completion call: the Volley error is converted by
 * VolleyWebServiceManager.parseError and passed to the handler with a null result.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class StoreDetailsErrorListener implements Response.ErrorListener {

    final WSManagerStoreApi storeApi;
    final WSCompletionHandler handler;

    public StoreDetailsErrorListener(WSManagerStoreApi storeApi, WSCompletionHandler handler) {
        this.storeApi = storeApi;
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ErrorMessage errorMessage = VolleyWebServiceManager.parseError(error);
        // The null result is what marks this call as a failure to the handler.
        this.handler.onCompletion(null, errorMessage);
    }
}
