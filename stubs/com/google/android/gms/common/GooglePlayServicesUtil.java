// Stand-in for Google Play services' GooglePlayServicesUtil: the location stand-ins run on the
// platform's LocationManager, so they are available wherever the device has one.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Never reports an outdated or disabled Play services app, only success or
        // SERVICE_MISSING.
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** No Play services app to install or update here, so there is no dialog to offer: null. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
