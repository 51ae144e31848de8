/*
 * Volley success callback that discards the JSON reply, for store requests whose answer the caller
 * does not use.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;

import org.json.JSONObject;

public class StoreApiNoOpResponseListener implements Response.Listener<JSONObject> {
    final WSManagerStoreApi storeApi;

    public StoreApiNoOpResponseListener(WSManagerStoreApi storeApi) {
        this.storeApi = storeApi;
    }

    @Override
    public void onResponse(JSONObject response) {
        // No-Op
    }
}
