package com.altario.util;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Checks location again from a timer thread, while ensureLocationEnabled shows dialogs, which need
 * the UI thread.
 */
public class LocationEnableTask extends TimerTask {
    final LocationHelper owner;
    final Activity activity;

    public LocationEnableTask(LocationHelper helper, Activity activity) {
        super();
        owner = helper;
        this.activity = activity;
    }

    @Override
    public void run() {
        owner.ensureLocationEnabled(activity);
    }
}
