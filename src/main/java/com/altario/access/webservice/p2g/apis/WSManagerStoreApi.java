/*
 * Issues store-service requests through the shared Volley queue: listing stores from a given URL,
 * loading one store's details and linking a store to the signed-in user. Each request carries the
 * StoreApiKey header and JSON content type, is tagged with a WebServiceRequestEnum value, and
 * reports back through a WSCompletionHandler or no-op listeners. Per-store URLs are built by
 * storeUrl from configuration, and the user id comes from the app preferences held by the single
 * instance.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.StoreParser;
import com.altario.util.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class WSManagerStoreApi {

    /**
     * Lazily created single instance; getInstance is the only way to obtain it because the
     * constructor is private.
     */
    private static WSManagerStoreApi instance;
    public final SharedPreferences preferences;

    private WSManagerStoreApi() {
        // Preferences are read once here and supply the UserGuid that mapStore appends.
        this.preferences = DataUtils.getAppPreferences();
    }

    public static WSManagerStoreApi getInstance() {
        if (instance == null) {
            instance = new WSManagerStoreApi();
        }
        return instance;
    }

    /**
     * The caller supplies the full URL; on success the handler gets StoreParser's result, on JSON
     * or network failure a null result and an ErrorMessage.
     */
    public final void fetchStores(String url, final WSCompletionHandler handler) {
        Request request = new VolleyJsonObjectRequest(0, url, VolleyWebServiceManager.buildHeaders(
                ConfigurationManager.getInstance().getString("StoreApiKey"),
                "application/json",
                null
        ), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    handler.onCompletion(StoreParser.parseStores(response), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    handler.onCompletion(null, errorMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorMessage errorMessage = VolleyWebServiceManager.parseError(error);
                handler.onCompletion(null, errorMessage);
            }
        });
        // The tag marks this request as a store listing within the shared queue.
        request.setTag(WebServiceRequestEnum.GET_STORES);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Loads one store; the handler gets the Store, or an ErrorMessage.
     */
    public final void fetchStoreDetails(String storeId, WSCompletionHandler handler) {
        // Reuses the shared URL prefix and routes both outcomes to the handler through the two
        // details listeners.
        Request request = new VolleyJsonObjectRequest(0, storeUrl(storeId).toString(), VolleyWebServiceManager.buildHeaders(
                ConfigurationManager.getInstance().getString("StoreApiKey"),
                "application/json",
                null
        ), null, new StoreDetailsResponseListener(this, handler), new StoreDetailsErrorListener(this, handler));
        request.setTag(WebServiceRequestEnum.GET_STORE_DETAILS);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Tells the store service that the signed-in user shops at this store; the answer is not used.
     */
    public final void mapStore(String storeId) {
        // With base B, chain C, store 42 and user G the URL is B + chain/C/store/42/user/G; a
        // missing UserGuid leaves it ending in /user/.
        Request request = new VolleyJsonObjectRequest(0, storeUrl(storeId).append("/user/")
                .append(preferences.getString("UserGuid", "")).toString(), VolleyWebServiceManager.buildHeaders(
                ConfigurationManager.getInstance().getString("StoreApiKey"),
                "application/json",
                null
        ), null, new StoreApiNoOpResponseListener(this), new StoreApiNoOpErrorListener(this));
        request.setTag(WebServiceRequestEnum.GET_STORE_MAP_TO_USER);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Adds no separator before chain/, so StoreLocatorServiceURL must end with a slash; storeId is
     * appended as given, without encoding.
     */
    private static StringBuilder storeUrl(String storeId) {
        return new StringBuilder(ConfigurationManager.getInstance().getString("StoreLocatorServiceURL"))
                .append("chain/")
                .append(ConfigurationManager.getInstance().getValue("ChainID"))
                .append("/store/")
                .append(storeId);
    }
}
