/*
 * Adds a list of geofences through the Play services GeofencingApi, routing their transitions to
 * ReceiveTransitionsIntentService, and reports the outcome as a local broadcast. addGeofences
 * stores the list and either requests at once when the lazily built client is already connected or
 * starts a connection, in which case onConnected makes the request. The object is also the
 * ResultCallback, so onResult broadcasts ADDED or ERROR and then disconnects. geofencingApi is
 * bound by getClient and cleared on suspension, and requestGeofences does nothing while it or the
 * connection is missing.
 */
package com.altario.beacon.services.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;
import com.altario.beacon.services.ReceiveTransitionsIntentService;

import java.util.List;

/**
 * This class handles adding geofences in the Google API
 *
 */
public class GeofenceRequester implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {


    private GoogleApiClient apiClient;
    private final Context context;

    /**
     * Cached by requestGeofences, so later requests reuse the same PendingIntent.
     */
    private PendingIntent pendingIntent;
    /**
     * A second addGeofences call before the connection completes replaces this list, so only the
     * latest list is sent.
     */
    private List<Geofence> geofences;
    private GeofencingApi geofencingApi;


    public GeofenceRequester(Context context) {

        this.context = context;
        this.pendingIntent = null;
        this.geofencingApi = null;

    }

    /**
     * Builds the client once and also binds geofencingApi, which requestGeofences needs.
     */
    private GoogleApiClient getClient() {

        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        }

        if (geofencingApi == null) {
            geofencingApi = LocationServices.GeofencingApi;
        }

        return apiClient;
    }


    private void requestGeofences() {

        if (geofencingApi != null && apiClient != null && apiClient.isConnected()) {

            pendingIntent = getPendingIntent();

            // An empty list makes no call, so onResult never runs: no broadcast is sent and the
            // client stays connected.
            if (!geofences.isEmpty()) {
                geofencingApi.addGeofences(
                        apiClient,
                        geofences,
                        pendingIntent).setResultCallback(this);
            }

        }

    }

    /**
     * Returns the cached intent when one exists; otherwise it builds one without storing it, and
     * requestGeofences does the caching.
     */
    public final PendingIntent getPendingIntent() {

        if (pendingIntent != null) {
            return pendingIntent;
        }

        Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);

        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, with
        // its extras refreshed. Mutable, so the geofence transition extras can be filled in.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onConnectionSuspended(int cause) {

        // While this is null, requestGeofences skips the request until getClient rebinds it.
        this.geofencingApi = null;

    }

    @Override
    public final void onConnected(Bundle connectionHint) {

        // Rebinds geofencingApi before requesting, since a suspension may have cleared it.
        getClient();

        requestGeofences();

    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {

        // Unlike the remover, this broadcast is sent whether or not the failure has a resolution.
        Intent broadcastIntent = new Intent("com.altario.beacon.services.ACTION_CONNECTION_ERROR");

        broadcastIntent.addCategory("com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                .putExtra("com.altario.beacon.services.EXTRA_CONNECTION_ERROR_CODE", result.getErrorCode());

        LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent);

    }

    @Override
    public final void onResult(Result result) {

        Status status = (Status) result;

        Intent broadcastIntent = new Intent();

        // A status code of 0 is success; any other code is reported as an error.
        if (status.getStatusCode() == 0) {

            broadcastIntent.setAction("com.altario.beacon.services.ACTION_GEOFENCES_ADDED")
                    .addCategory("com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.altario.beacon.services.EXTRA_GEOFENCE_STATUS", "ADD GEOFENCES RESULT SUCCESS");

        } else {

            broadcastIntent.setAction("com.altario.beacon.services.ACTION_GEOFENCES_ERROR")
                    .addCategory("com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.altario.beacon.services.EXTRA_GEOFENCE_STATUS", "ADD GEOFENCE RESULT FAILURE");

        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

        // Disconnects after every result, so the next addGeofences call has to connect again.
        getClient().disconnect();

    }

    public final void addGeofences(List<Geofence> geofences) {

        this.geofences = geofences;

        // If a connection is already in progress nothing is done here; onConnected will send the
        // stored list.
        if (getClient().isConnected()) {

            requestGeofences();


        } else if (!getClient().isConnecting()) {

            getClient().connect();

        }

    }

}
