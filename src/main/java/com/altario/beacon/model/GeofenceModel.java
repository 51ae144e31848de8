/*
 * Holds the values of one geofence and converts them into a Play services Geofence through
 * Geofence.Builder; each toGeofence call builds a new Geofence.
 */
package com.altario.beacon.model;

import com.google.android.gms.location.Geofence;

/**
 * A circular region to watch: request id, centre, radius in metres, expiration and the
 * transitions to report.
 */
public class GeofenceModel {

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionType;

    public GeofenceModel(String requestId, double latitude, double longitude, float radius,
            long expirationDuration, int transitionType) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionType = transitionType;
    }

    /**
     * transitionType is passed as it is, so it must be a Geofence transition flag or a combination
     * of flags. expirationDuration is in milliseconds, as Geofence.Builder expects, and
     * Geofence.NEVER_EXPIRE means no expiry.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(requestId)
                .setTransitionTypes(transitionType)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .build();
    }
}
