/*
 * Requests the chain's stores near a location from the proximity web service. It answers the
 * StoreLocatorDelegate whenever the request completes, with the parsed Stores, or with null when
 * the answer cannot be read or the request fails. The base address, chain, radius and API key come
 * from the current Configuration, which must already be set, and WebServiceManager is initialised
 * with the given context if needed. The GPS state passed along is read when the answer arrives,
 * not when the request is sent.
 */
package com.altario.beacon.business;

import android.content.Context;
import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.altario.beacon.Utils;
import com.altario.beacon.callback.StoreLocatorDelegate;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.Stores;
import com.altario.scan.access.VolleyStringRequest;
import com.altario.scan.access.WebServiceManager;

/**
 * Fetches the chain's stores around a location, whose regions GeofencingService watches.
 */
public enum StoreManager {

    INSTANCE;

    static final String TAG = StoreManager.class.getName();

    /**
     * Asks the proximity web service for the stores within the configured radius (km) of the
     * location, for example ".../stores?chainId=c&latitude=40.1&longitude=-74.2&radius=5", and
     * hands them to the delegate with the GPS state. A failed or unreadable answer is handed on as
     * null stores.
     */
    public void download(final Context context, final StoreLocatorDelegate delegate, Location location) {
        if (!WebServiceManager.INSTANCE.isReady()) {
            WebServiceManager.INSTANCE.init(context);
        }
        final Configuration config = ConfigurationManager.INSTANCE.configuration;
        // The coordinates go through %s, so Double.toString writes them whatever the locale, for
        // example 40.1 and -74.2. The radius is the configured string, which is "5" unless
        // changed.
        final String url = String.format("%s%s?%s=%s&%s=%s&%s=%s&%s=%s",
                config.getProximityServiceURL("https://api.example/proximity/1.0/"), "stores", "chainId", config.getChainId(),
                "latitude", location.getLatitude(), "longitude", location.getLongitude(),
                "radius", config.getStoresRadius());
        final VolleyStringRequest request = new VolleyStringRequest(url,
                WebServiceManager.buildHeaders(config.getProximityApiKey(), "application/json"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Starts as null so that a parse failure still reaches the delegate call
                        // below, with null stores, instead of returning early.
                        Stores stores = null;
                        try {
                            stores = new Gson().fromJson(response, Stores.class);
                        } catch (JsonSyntaxException e) {
                            Utils.logError(TAG, "STORES RESPONSE NOT READABLE " + e.getMessage());
                        }
                        delegate.onStoresReceived(stores, Utils.isGpsDisabled(context));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.logDebug(TAG, "STORES REQUEST FAILED " + error);
                        // A network or HTTP failure is reported the same way as unreadable JSON,
                        // so the delegate must handle null stores.
                        delegate.onStoresReceived(null, Utils.isGpsDisabled(context));
                    }
                });
        WebServiceManager.INSTANCE.send(request);
    }
}
