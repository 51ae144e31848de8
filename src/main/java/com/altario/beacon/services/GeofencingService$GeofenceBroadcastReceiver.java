/*
 * Dispatches the local broadcasts produced by geofence registration and geofence transitions to
 * the owning GeofencingService. Status actions such as added, deleted and the errors are only
 * logged. Entering a store region may start a beacon download, records the store id and asks for a
 * notification. Leaving a store or the outer region stops BeaconService, and leaving the outer
 * region also reconnects location services so the service can rebuild its geofences around the new
 * position.
 */
package com.altario.beacon.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.altario.beacon.Utils;
import com.altario.beacon.business.BeaconManager;
import com.altario.beacon.business.ConfigurationManager;
import com.altario.beacon.business.NotificationManager;
import com.altario.p2g.business.GoogleServicesLocationManager;

/**
 * Broadcast receiver that handles the local geofence broadcasts:
 * status reports and store / outer region transitions.
 */
public class GeofencingService$GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Whether this receiver is currently registered with LocalBroadcastManager; GeofencingService
     * sets it in onStartCommand and clears it in onDestroy, so it guards against registering
     * twice.
     */
    boolean registered = false;
    final GeofencingService service;

    public GeofencingService$GeofenceBroadcastReceiver(final GeofencingService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        final String chainId = intent.getStringExtra("chainId");
        final String storeId = intent.getStringExtra("storeId");
        // Boolean.parseBoolean returns false for a missing extra, so outer-region broadcasts,
        // which carry no extras, arrive with both flags false and null ids.
        final boolean isGeoEnabled = Boolean.parseBoolean(intent.getStringExtra("geoEnabled"));
        final boolean isBeaconEnabled = Boolean.parseBoolean(intent.getStringExtra("beaconEnabled"));

        if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_GEOFENCES_ERROR")) {

            Utils.logDebug(GeofencingService.TAG, "GEOFENCE ERROR");

        } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_GEOFENCES_ADDED")) {

            Utils.logDebug(GeofencingService.TAG, "GEOFENCE ADDED");

        } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_GEOFENCES_DELETED")) {

            Utils.logDebug(GeofencingService.TAG, "GEOFENCE REMOVED");

        } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_GEOFENCE_TRANSITION_ERROR")) {

            Utils.logDebug(GeofencingService.TAG, "GEOFENCE TRANSITION ERROR REMOVED");

        } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_ENTER")) {

            Utils.logDebug(GeofencingService.TAG, "ENTERED REGION. REQUEST BEACON DATA"
                    + "FROM WS" + chainId + " " + storeId);

            // Both the per-store flag and the global configuration flag must be true; e.g. a store
            // geofence id ending in /true/true still skips the download when beacons are disabled
            // in the configuration.
            if (isBeaconEnabled && ConfigurationManager.INSTANCE.configuration.isBeaconEnabled()) {

                // The service implements BeaconDelegate, and its onBeaconReceived starts
                // BeaconService when Bluetooth LE is present.
                BeaconManager.INSTANCE.download(this.service, this.service, chainId, storeId);
            }

            // Set on the shared NotificationManager before the notification request, whose
            // callback is built from that same manager.
            NotificationManager.INSTANCE.storeId = storeId;

            this.service.requestNotification(Transition.TRANSITION_ENTER_STORE, storeId, isGeoEnabled);

                /*save in store region*/
            Utils.saveInStoreId(context, 1);

        } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_EXIT")) {

            Utils.logDebug(GeofencingService.TAG, "EXITED FROM STORE GEOFENCE" + chainId + " " + storeId);

            this.service.requestNotification(Transition.TRANSITION_EXIT_STORE, storeId, isGeoEnabled);

            this.service.stopService(new Intent(this.service, BeaconService.class));

                /*save out store region*/
            Utils.saveInStoreId(context, 0);

        } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_OUTER_GEOFENCE_TRANSITION_EXIT")) {

            // Reconnecting the shared location client, which onCreate built with the service as
            // its connection callback, leads back to onConnected, which clears the old geofences
            // and fetches stores for the current position.
            if (service.isPlayServicesAvailable()) {
                GoogleServicesLocationManager.getInstance().connect();
            }

            Utils.logDebug(GeofencingService.TAG, "GEOFENCE TRANSITION EXIT"
                    + "latitude :" + service.lastLocation.getLatitude()
                    + " " + "longitude:" + service.lastLocation.getLongitude());

            // storeId is null and isGeoEnabled is false here, so requestNotification sends nothing
            // for this transition.
            this.service.requestNotification(Transition.TRANSITION_EXIT_OUTER_REGION, storeId, isGeoEnabled);

            this.service.stopService(new Intent(this.service, BeaconService.class));

        } else {
            Utils.logDebug(GeofencingService.TAG, "INVALID ACTION");
        }

    }


}
