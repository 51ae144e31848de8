// Stand-in for Google Play services' CameraUpdateFactory: a bounds update centres the camera on the
// middle of the bounds; the zoom is kept, as nothing is drawn to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        // Width, height and padding are ignored here, unlike Play services.
        return new CameraUpdate(bounds.getCenter());
    }
}
