/*
 * Volley error callback that ignores every failure, used where the outcome of a store request is
 * not needed.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class StoreApiNoOpErrorListener implements Response.ErrorListener {
    final WSManagerStoreApi storeApi;

    public StoreApiNoOpErrorListener(WSManagerStoreApi storeApi) {
        this.storeApi = storeApi;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // No-Op
    }
}
