/*
 * Passes a store-details JSON reply through StoreDetailsParser and hands the parsed store to the
 * completion handler, with a null error on success.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.StoreDetailsParser;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailsResponseListener implements Response.Listener<JSONObject> {

    final WSManagerStoreApi storeApi;
    final WSCompletionHandler handler;

    public StoreDetailsResponseListener(WSManagerStoreApi storeApi, WSCompletionHandler handler) {
        this.storeApi = storeApi;
        this.handler = handler;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            this.handler.onCompletion(StoreDetailsParser.parseStore(response), null);
        } catch (JSONException e) {
            // On malformed JSON the handler still gets exactly one call, with a null result and a
            // freshly constructed ErrorMessage in place of a parsed error.
            e.printStackTrace();
            ErrorMessage errorMessage = new ErrorMessage();
            this.handler.onCompletion(null, errorMessage);
        }
    }
}
