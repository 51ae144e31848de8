/*
 * Requests a store's beacon from the proximity web service and passes the parsed Beacon to a
 * BeaconDelegate. The request goes through WebServiceManager, which is initialised on demand, and
 * the base address and API key come from ConfigurationManager, so a Configuration must be set
 * before download is called. Unreadable answers and failed requests are only logged, and in both
 * cases the delegate is never called.
 */
package com.altario.beacon.business;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.altario.beacon.Utils;
import com.altario.beacon.callback.BeaconDelegate;
import com.altario.beacon.model.Beacon;
import com.altario.scan.access.VolleyStringRequest;
import com.altario.scan.access.WebServiceManager;

/**
 * Fetches the beacon of a store and keeps the one BeaconService scans for.
 */
public enum BeaconManager {

    INSTANCE;

    static final String TAG = BeaconManager.class.getName();

    /**
     * The beacon of the store entered last.
     */
    public Beacon storeBeacon;

    /**
     * Asks the proximity web service for the store's beacon, for example
     * ".../beacon?chainId=c&storeId=s", and hands it to the delegate. A failed request is only
     * logged.
     */
    public void download(Context context, final BeaconDelegate delegate, String chainId, String storeId) {
        // Initialises the shared WebServiceManager with this context only when no earlier call has
        // done so.
        if (!WebServiceManager.INSTANCE.isReady()) {
            WebServiceManager.INSTANCE.init(context);
        }
        // The configured base address is used, or the built-in default when none is set. "beacon"
        // is appended directly, so the base must end with a slash. chainId and storeId are
        // inserted into the query as given.
        final String url = String.format("%s%s?%s=%s&%s=%s",
                ConfigurationManager.INSTANCE.configuration.getProximityServiceURL("https://api.example/proximity/1.0/"), "beacon", "chainId", chainId, "storeId", storeId);
        final VolleyStringRequest request = new VolleyStringRequest(url,
                WebServiceManager.buildHeaders(ConfigurationManager.INSTANCE.configuration.getProximityApiKey(),
                        "application/json"), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final Beacon beacon;
                        try {
                            beacon = new Gson().fromJson(response, Beacon.class);
                        } catch (JsonSyntaxException e) {
                            Utils.logError(TAG, "BEACON RESPONSE NOT READABLE " + e.getMessage());
                            return;
                        }
                        // Reached only after a successful parse; the Beacon carries its JSON
                        // fields, and its scan values keep their defaults.
                        delegate.onBeaconReceived(beacon);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The delegate is not told of a failure, so a caller waiting for a beacon
                        // gets no reply.
                        Utils.logDebug(TAG, "BEACON REQUEST FAILED " + error);
                    }
                });
        WebServiceManager.INSTANCE.send(request);
    }
}
