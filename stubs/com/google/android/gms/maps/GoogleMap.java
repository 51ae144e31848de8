// Stand-in for Google Play services' GoogleMap: keeps the markers and the camera position in memory
// (nothing is drawn). A camera update moves the camera at once, and the camera-change listener is
// told afterwards on the main looper, as the map reports its camera once it has laid out; setting
// the listener reports the current camera the same way.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    /**
     * Any thread may call this here, whereas Play services throws IllegalStateException off the
     * main thread.
     */
    public final Marker addMarker(MarkerOptions options) {
        // The options' icon is dropped, as this Marker keeps only position, title and snippet.
        Marker marker = new Marker(options.getPosition(), options.getTitle(), options.getSnippet());
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        markers.clear();
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, cameraPosition.zoom, cameraPosition.tilt,
                cameraPosition.bearing);
        reportCamera();
    }

    /** The camera is not animated: it is at the target at once. */
    public final void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
        if (listener != null) {
            reportCamera();
        }
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        // The listener is only stored, and nothing here ever calls it.
        infoWindowClickListener = listener;
    }

    private void reportCamera() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when it runs, so a listener removed meanwhile is not told.
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }
}
