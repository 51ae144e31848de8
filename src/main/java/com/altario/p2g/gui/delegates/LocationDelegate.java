package com.altario.p2g.gui.delegates;

import android.location.Location;

/**
 * Callbacks for location services
 */
public interface LocationDelegate {
    // called when new location is determined
    public void onLocationChanged(Location location);

    // called when searchStarts
    public void onLocationSearchStarted();

    // called when search stops
    public void onLocationSearchStopped();

    // called when location search errors
    public void onLocationError();
}
