package com.altario.beacon.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.altario.beacon.Utils;

import java.util.List;

/**
 * This class starts as a service but extends IntentService to responds to geofencing transitions.
 */
@SuppressLint("Registered")
public class ReceiveTransitionsIntentService extends IntentService {
    /**
     * Also names the worker thread, passed to IntentService.
     */
    private final static String TAG = "ReceiveTransitionsIntentService";

    /**
     * Sets an identifier for this class' background thread
     */
    public ReceiveTransitionsIntentService() {
        super(TAG);
    }

    /**
     * Handles incoming intents
     *
     * @param intent The Intent sent by Location Services. This Intent is provided
     *               to Location Services (inside a PendingIntent) when you call
     *               addGeofences()
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // First check for errors
        final GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);
        // -1 marks an event with no error. Any other value is broadcast as a transition error and
        // its triggers are ignored.
        if (geofenceEvent.hasError()) {
            // Log the error
            Utils.logError(TAG, "Location Services error: " + geofenceEvent.getErrorCode());

            // Broadcast the error locally.
            final Intent transErrorIntent = new Intent("com.altario.beacon.services.ACTION_GEOFENCE_TRANSITION_ERROR");
            LocalBroadcastManager.getInstance(ReceiveTransitionsIntentService.this).sendBroadcast(transErrorIntent);


        } else {

            // If there's no error, get the transition type and the IDs of the geofence or geofences that triggered the transition
            // Get the type of transition (entry or exit)
            final int geofenceTransition = geofenceEvent.getGeofenceTransition();
            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            final List triggerList = geofenceEvent.getTriggeringGeofences();

            // One event can report several regions. Each is dispatched separately with the same
            // transition type.
            for (int i = 0, length = triggerList.size(); i < length; i++) {
                Geofence geofence = (Geofence) triggerList.get(i);

                Utils.logDebug(TAG, "onHandle:" + geofence.getRequestId() + " transition " + geofenceTransition);

                // Only exits from the outer region are forwarded, since it is registered
                // exit-only.
                if (geofence.getRequestId().equals("outer")) {

                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        final Intent broadcastIntent = new Intent("com.altario.beacon.services.ACTION_OUTER_GEOFENCE_TRANSITION_EXIT");

                        // Broadcast the Intent locally.
                        LocalBroadcastManager.getInstance(ReceiveTransitionsIntentService.this).sendBroadcast(broadcastIntent);

                    }

                } else {
                    String[] storeIdAndChainIdAndIsGeoEnabledAndIsBeaconEnabled = geofence.getRequestId().split("/");

                    // Ids that do not split into exactly 4 parts are silently skipped.
                    if (storeIdAndChainIdAndIsGeoEnabledAndIsBeaconEnabled.length == 4) {
                        final Intent intentE;

                        // Any transition other than enter, including dwell, is treated as a store
                        // exit.
                        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

                            intentE = new Intent("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_ENTER");
                        } else {
                            intentE = new Intent("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_EXIT");
                        }

                        intentE.putExtra("storeId", storeIdAndChainIdAndIsGeoEnabledAndIsBeaconEnabled[0]);
                        intentE.putExtra("chainId", storeIdAndChainIdAndIsGeoEnabledAndIsBeaconEnabled[1]);
                        intentE.putExtra("geoEnabled", storeIdAndChainIdAndIsGeoEnabledAndIsBeaconEnabled[2]);
                        intentE.putExtra("beaconEnabled", storeIdAndChainIdAndIsGeoEnabledAndIsBeaconEnabled[3]);
                        // Broadcast the Intent locally.
                        LocalBroadcastManager.getInstance(ReceiveTransitionsIntentService.this).sendBroadcast(intentE);

                    }
                }

            }

        }
    }


}
