/*
 * Timer callback fired 30 seconds after onConnected. It removes the helper's location updates,
 * then posts LocationTimeoutRunnable to the main looper so the UI work runs there.
 */
package com.altario.util;

import android.os.Handler;
import android.os.Looper;

import com.altario.p2g.business.GoogleServicesLocationManager;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask {
    final LocationHelper owner;

    LocationTimeoutTask(LocationHelper helper) {
        super();
        owner = helper;
    }

    @Override
    public void run() {
        GoogleServicesLocationManager.getInstance().removeLocationUpdates(owner);
        new Handler(Looper.getMainLooper()).post(new LocationTimeoutRunnable(this));
    }
}
