// Stand-in for Google Play services' GeofencingApi: each geofence becomes a proximity alert of the
// platform's LocationManager. When the platform reports entering or leaving a region, the
// transition is sent to the caller's PendingIntent with the extras that GeofencingEvent.fromIntent
// reads, as Play services does.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    /** GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE: the platform refused the regions. */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private static final String ACTION_PROXIMITY_ALERT = "com.google.android.gms.location.ACTION_PROXIMITY_ALERT";
    private static final String EXTRA_REQUEST_ID = "com.google.android.gms.location.EXTRA_REQUEST_ID";

    private static final class Registration {
        final ParcelableGeofence geofence;
        final PendingIntent callerIntent;
        final PendingIntent alertIntent;

        Registration(ParcelableGeofence geofence, PendingIntent callerIntent, PendingIntent alertIntent) {
            this.geofence = geofence;
            this.callerIntent = callerIntent;
            this.alertIntent = alertIntent;
        }
    }

    private final Map<String, Registration> registrations = new HashMap<String, Registration>();
    private BroadcastReceiver receiver;

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        final Context context = client.getContext().getApplicationContext();
        final LocationManager manager = manager(context);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onProximityAlert(context, intent);
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_PROXIMITY_ALERT);
            filter.addDataScheme("geofence");
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
        try {
            // No limit on count; Play services allows at most 100 geofences per app.
            for (Geofence added : geofences) {
                ParcelableGeofence geofence = (ParcelableGeofence) added;
                // A geofence with the same request id replaces the earlier one.
                remove(manager, geofence.requestId);
                Intent alert = new Intent(ACTION_PROXIMITY_ALERT)
                        .setPackage(context.getPackageName())
                        .setData(Uri.fromParts("geofence", geofence.requestId, null))
                        .putExtra(EXTRA_REQUEST_ID, geofence.requestId);
                // Mutable, so the platform can add LocationManager.KEY_PROXIMITY_ENTERING.
                PendingIntent alertIntent = PendingIntent.getBroadcast(context, 0, alert,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                manager.addProximityAlert(geofence.latitude, geofence.longitude, geofence.radius,
                        geofence.expirationDuration, alertIntent);
                registrations.put(geofence.requestId, new Registration(geofence, pendingIntent, alertIntent));
            }
        } catch (SecurityException e) {
            // no location permission
            return new PendingResult<Status>(new Status(GEOFENCE_NOT_AVAILABLE));
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        final LocationManager manager = manager(client.getContext());
        for (Registration registration : new ArrayList<Registration>(registrations.values())) {
            if (registration.callerIntent.equals(pendingIntent)) {
                remove(manager, registration.geofence.requestId);
            }
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        final LocationManager manager = manager(client.getContext());
        for (String requestId : geofenceRequestIds) {
            remove(manager, requestId);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    private void remove(LocationManager manager, String requestId) {
        Registration registration = registrations.remove(requestId);
        if (registration != null) {
            manager.removeProximityAlert(registration.alertIntent);
            registration.alertIntent.cancel();
        }
    }

    /**
     * The platform reports one region at a time, entering or leaving; transitions the geofence did
     * not ask for are dropped, as are alerts of regions removed since.
     */
    void onProximityAlert(Context context, Intent intent) {
        Registration registration = registrations.get(intent.getStringExtra(EXTRA_REQUEST_ID));
        if (registration == null) {
            return;
        }
        // DWELL is never reported, and no triggering location is sent, unlike Play services.
        int transition = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        if ((registration.geofence.transitionTypes & transition) == 0) {
            return;
        }
        ArrayList<String> requestIds = new ArrayList<String>();
        requestIds.add(registration.geofence.requestId);
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofencingEvent.NO_ERROR)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, requestIds);
        try {
            registration.callerIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // the caller can no longer be told: drop its region
            remove(manager(context), registration.geofence.requestId);
        }
    }
}
