package com.altario.util;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Checks location again when a timer fires. ensureLocationEnabled shows dialogs, so the check is
 * posted to the activity's UI thread.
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
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.ensureLocationEnabled(activity);
            }
        });
    }
}
