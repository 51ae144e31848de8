// Stand-in for Google Play services' internal ParcelableGeofence: the Geofence that Geofence.Builder
// builds, holding the region that GeofencingApi registers with the platform.
package com.google.android.gms.location;

final class ParcelableGeofence implements Geofence {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    ParcelableGeofence(String requestId, double latitude, double longitude, float radius,
            long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
