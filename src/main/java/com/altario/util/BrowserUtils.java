package com.altario.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Browser utils class to deal with opening browser.
 *
 */
public final class BrowserUtils {
    /**
     * Opens play store listing of provided package name under processing.
     * This routine will open provided package name listing if play store is installed else it
     * will open it in a full fledged browser.
     */
    public static void openPlayStoreListing(Activity activity, String packageName) {
        // Only ActivityNotFoundException is caught; a null activity or a missing app context still
        // throws.
        try {
            // Uses the static app context, so DataUtils.setAppContext has to have run first.
            PackageManager pm = DataUtils.getAppContext().getPackageManager();
            Intent mLaunchIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + packageName);
            mLaunchIntent.setData(uri);
            // If no app can handle the market: scheme, the web listing is opened instead.
            if (mLaunchIntent.resolveActivity(pm) != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (ActivityNotFoundException anfe) {
            // Ignore exception.
            anfe.printStackTrace();
        }
    }
}
