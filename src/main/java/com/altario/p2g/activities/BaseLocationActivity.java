/*
 * Base for screens that react to the device location. On resume, the shared
 * GoogleServicesLocationManager client gets this screen's LocationHelper, and the helper's
 * delegate points back here. On pause, the helper's timeout timer is cancelled and updates are
 * removed. The final LocationDelegate callbacks store the latest location and route each other
 * outcome to an overridable hook; by default these hooks end in handleLocationError.
 */
package com.altario.p2g.activities;

import android.location.Location;

import com.altario.p2g.business.GoogleServicesLocationManager;
import com.altario.p2g.gui.delegates.LocationDelegate;
import com.altario.s2g.activities.S2GSlideMainActivity;
import com.altario.util.DataUtils;
import com.altario.util.LocationHelper;

/**
 * Base of the screens that search by the device location (the store locator and the store map).
 * The search runs through {@link LocationHelper} on the {@link GoogleServicesLocationManager}
 * client; the helper reports back here and the outcome is handed to the subclass.
 */
public abstract class BaseLocationActivity extends S2GSlideMainActivity implements LocationDelegate {

    /**
     * Last location found, null until the first one arrives.
     */
    protected Location lastLocation;

    /**
     * One helper per screen; it holds the timeoutTimer that stopLocationUpdates cancels.
     */
    private final LocationHelper locationHelper = new LocationHelper();

    /**
     * Called with each location found.
     */
    protected abstract void handleLocation(Location location);

    /**
     * Called when no location can be had: the user declined to turn location on, or the search
     * failed or timed out (unless {@link #handleLocationUnavailable()} is overridden).
     */
    protected abstract void handleLocationError();

    /**
     * Called when the location search failed or timed out.
     */
    protected void handleLocationUnavailable() {
        // Overriding this lets a screen treat a failed search differently from a declined prompt;
        // by default both end in handleLocationError.
        handleLocationError();
    }

    /**
     * Called when the user chose to turn location on: the prompt has opened the location
     * settings, and the screen checks again when it resumes.
     */
    protected void openLocationSettings() {
    }

    /**
     * Called when the user declined to turn location on.
     */
    protected void onLocationDeclined() {
        handleLocationError();
    }

    /**
     * Location screens have no cart slider.
     */
    @Override
    public void setupSlider() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared client reports to this screen's helper while it is in front.
        locationHelper.delegate = this;
        // Run on every resume, so the client gets the helper again after each pause; the helper
        // fills both listener arguments.
        GoogleServicesLocationManager.getInstance().initClient(this, locationHelper, locationHelper);
    }

    @Override
    public void onPause() {
        // Updates and the timeout end whenever the screen leaves the front, and the next onResume
        // hands the client the helper again.
        stopLocationUpdates();
        super.onPause();
    }

    /**
     * Starts a location search when Play services and the device location are on; otherwise
     * the helper shows the matching prompt.
     *
     * @return true if the search started
     */
    public final boolean checkPlayServicesAndLocation() {
        return locationHelper.ensureLocationEnabled(this);
    }

    /**
     * Stops the location search and its timeout.
     */
    public final void stopLocationUpdates() {
        DataUtils.cancelTimer(locationHelper.timeoutTimer);
        GoogleServicesLocationManager.getInstance().removeLocationUpdates(locationHelper);
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Saved before the hook runs, so handleLocation can read lastLocation and find it equal to
        // its argument.
        lastLocation = location;
        handleLocation(location);
    }

    @Override
    public final void onLocationSearchStarted() {
        // These final callbacks fix how the helper's outcomes map onto the hooks, so subclasses
        // change behaviour only by overriding the hooks.
        handleLocationUnavailable();
    }

    @Override
    public final void onLocationSearchStopped() {
        openLocationSettings();
    }

    @Override
    public final void onLocationError() {
        onLocationDeclined();
    }
}
