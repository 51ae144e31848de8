/*
 * Removes registered geofences through the Play services GeofencingApi, either every geofence tied
 * to a PendingIntent or those named by id, and reports the outcome as a local broadcast.
 * getApiClient lazily builds one GoogleApiClient with this object as its connection listener and
 * binds geofencingApi. The removal itself starts only in onConnected, which picks the kind of
 * removal from the public removeType field, so that field must be set before the connection
 * completes. Each result callback broadcasts a DELETED or ERROR action, clears inProgress and
 * disconnects the client. Results, suspension and connection failure all reset the public
 * inProgress flag to false.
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
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;
import com.altario.beacon.Utils.REMOVE_TYPE;

import java.util.List;

public class GeofenceRemover implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used both to build the client and to reach LocalBroadcastManager, so its lifetime must cover
     * the whole removal.
     */
    Context context;

    private GoogleApiClient apiClient;
    /**
     * In INTENT mode every geofence registered with this PendingIntent is removed, and the intent
     * is cancelled once the result arrives.
     */
    public PendingIntent removeIntent;
    /**
     * Ids removed in LIST mode; the constructor leaves it null.
     */
    private List<String> geofenceIds;
    /**
     * Null until getApiClient runs and set back to null on suspension, so code that uses it has to
     * call getApiClient first.
     */
    private GeofencingApi geofencingApi;

    public boolean inProgress;

    public REMOVE_TYPE removeType;

    public GeofenceRemover(Context context) {
        this.context = context;
        this.geofenceIds = null;
        this.geofencingApi = null;
        this.inProgress = false;
    }

    /**
     * Repeated calls return the same client; each call also rebinds geofencingApi if a suspension
     * cleared it.
     */
    public final GoogleApiClient getApiClient() {

        if (geofencingApi == null) {
            geofencingApi = LocationServices.GeofencingApi;
        }

        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        }

        return apiClient;
    }


    @Override
    public final void onConnectionSuspended(int cause) {

        // After a suspension no removal is pending, and geofencingApi is rebound on the next
        // getApiClient call.
        this.inProgress = false;
        this.geofencingApi = null;
    }

    @Override
    public final void onConnected(Bundle connectionHint) {

        // Called for its side effect of restoring geofencingApi; the returned client is ignored
        // and the apiClient field is used directly.
        getApiClient();

        switch (this.removeType) {
            case INTENT:
                geofencingApi.removeGeofences(
                        apiClient,
                        removeIntent).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {


                        // The cast assumes the removal result is a Status, which is what
                        // removeGeofences delivers.
                        Status status = (Status) result;

                        Intent broadcastIntent = new Intent();

                        // A status code of 0 is success; any other code, including a timeout or
                        // interruption, is reported as an error.
                        if (status.getStatusCode() == 0) {

                            broadcastIntent.setAction("com.altario.beacon.services.ACTION_GEOFENCES_DELETED");
                            broadcastIntent.putExtra("com.altario.beacon.services.EXTRA_GEOFENCE_STATUS", "REMOVE GEOFENCE BY PENDING INTENT, SUCCESS");

                        } else {

                            broadcastIntent.setAction("com.altario.beacon.services.ACTION_GEOFENCES_ERROR");
                            broadcastIntent.putExtra("com.altario.beacon.services.EXTRA_GEOFENCE_STATUS", "REMOVE GEOFENCE BY PENDING INTENT, FAILED");

                        }

                        // Only receivers registered with LocalBroadcastManager in this process see
                        // this broadcast.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                        inProgress = false;
                        // Disconnecting after reporting leaves the client idle until something
                        // connects it again.
                        getApiClient().disconnect();

                        if (removeType == REMOVE_TYPE.INTENT) {
                            // Cancelled after removal whatever the status, so this PendingIntent
                            // can no longer be sent.
                            removeIntent.cancel();
                        }

                    }
                });
                break;
            case LIST:

                geofencingApi.removeGeofences(
                        apiClient,
                        geofenceIds).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {


                        Status status = (Status) result;

                        Intent broadcastIntent = new Intent();

                        if (status.getStatusCode() == 0) {

                            // Unlike the INTENT branch, these broadcasts carry a category, so they
                            // only match receiver filters that list CATEGORY_LOCATION_SERVICES.
                            broadcastIntent.setAction("com.altario.beacon.services.ACTION_GEOFENCES_DELETED")
                                    .addCategory("com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                                    .putExtra("com.altario.beacon.services.EXTRA_GEOFENCE_STATUS", "REMOVE GEOFENCE BY ID, SUCCESS");

                        } else {

                            broadcastIntent.setAction("com.altario.beacon.services.ACTION_GEOFENCES_ERROR")
                                    .addCategory("com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                                    .putExtra("com.altario.beacon.services.EXTRA_GEOFENCE_STATUS", "REMOVE GEOFENCE BY ID, FAILED");
                        }

                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                        inProgress = false;
                        getApiClient().disconnect();

                        // removeType was LIST when the switch ran, so this cancel only runs if
                        // removeType was switched to INTENT before the result arrived.
                        if (removeType == REMOVE_TYPE.INTENT) {
                            removeIntent.cancel();
                        }

                    }
                });

                break;

            // Any other removal type starts no removal, leaves the client connected and leaves
            // inProgress unchanged.
            default:
                break;
        }

    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {

        inProgress = false;

        // When the failure has a resolution, no broadcast is sent and only inProgress is cleared.
        if (!result.hasResolution()) {

            Intent broadcastIntent = new Intent("com.altario.beacon.services.ACTION_CONNECTION_ERROR");

            broadcastIntent.addCategory("com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.altario.beacon.services.EXTRA_CONNECTION_ERROR_CODE", result.getErrorCode());

            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

        }

    }

}
