package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.util.ActivityUtil;

/**
 * Stops location updates and dismisses the dialog when the location progress dialog button is clicked
 */
class StopLocationAndDismissListener implements DialogInterface.OnClickListener {

    final StoreLocator locator;

    StopLocationAndDismissListener(StoreLocator storeLocator) {
        locator = storeLocator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Updates stop first so no location arrives after the dialog is gone.
        locator.stopLocationUpdates();
        ActivityUtil.dismissDialogForActivity(locator);
    }
}
