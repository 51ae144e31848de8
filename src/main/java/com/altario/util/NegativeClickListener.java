/*
 * Negative button of the location-request dialog. It reports a location error to the helper's
 * delegate, if one is set.
 */
package com.altario.util;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final LocationHelper owner;

    NegativeClickListener(LocationHelper helper) {
        super();
        owner = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(owner.delegate != null) {
            owner.delegate.onLocationError();
        }

    }
}
