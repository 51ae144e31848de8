/*
 * Positive button of the location-request dialog. It opens the device location settings with
 * request code 9001, then calls onLocationSearchStopped on the helper's delegate, if one is set.
 */
package com.altario.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final LocationHelper owner;
    final Activity activity;

    PositiveClickListener(LocationHelper helper, Activity activity) {
        super();
        owner = helper;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 9001);

        if(owner.delegate != null) {
            owner.delegate.onLocationSearchStopped();
        }

    }
}
