package com.altario.s2g.activities;

import android.content.DialogInterface;

/**
 * Stops location updates when the location progress dialog button is clicked
 */
class StopLocationUpdatesListener implements DialogInterface.OnClickListener {

    final StoreLocator locator;

    StopLocationUpdatesListener(StoreLocator storeLocator) {
        locator = storeLocator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only stops location updates; the progress dialog is left to its own handling.
        locator.stopLocationUpdates();
    }
}
