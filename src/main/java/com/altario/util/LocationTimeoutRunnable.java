/*
 * Runs on the main thread after a timeout. It dismisses the progress dialog and calls
 * onLocationSearchStarted on the helper's delegate, if one is set.
 */
package com.altario.util;

import android.util.Log;

class LocationTimeoutRunnable implements Runnable {
    final LocationTimeoutTask owner;

    LocationTimeoutRunnable(LocationTimeoutTask task) {
        super();
        owner = task;
    }

    @Override
    public void run() {
        Log.d("Location Updates", "Location retrieval timeout!");
        ActivityUtil.dismissProgressDialog();
        if(owner.owner.delegate != null) {
            owner.owner.delegate.onLocationSearchStarted();
        }

    }
}
