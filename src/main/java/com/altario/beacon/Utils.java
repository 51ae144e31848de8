/*
 * Static helpers for the beacon module: log wrappers, an API-level check, and reading the saved
 * configuration into the shared ConfigurationManager. It also stores the in-store flag, builds the
 * proximity broadcast and checks the GPS provider. Everything persisted goes to the single
 * preferences file named here.
 */
package com.altario.beacon;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.altario.beacon.business.ConfigurationManager;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.Notification;

/**
 * Helpers shared by the beacon services: logging, the stored configuration, the in-store flag and
 * the broadcast that hands a proximity notification to the app.
 */
public final class Utils {

    /**
     * Preferences file of the beacon module: the configuration saved by Configuration.start() and
     * the in-store flag.
     */
    public static final String PREFERENCES = "com.altario.beacon";
    /**
     * Key of the configuration stored as JSON text, which loadConfiguration parses with Gson.
     */
    public static final String KEY_CONFIGURATION = "configuration";
    /**
     * Key of the int written by saveInStoreId.
     */
    static final String KEY_IN_STORE = "inStore";

    /**
     * Action of the broadcast built by buildProximityIntent; the app's notification receiver
     * listens for it.
     */
    public static final String ACTION_PROXIMITY_NOTIFICATION = "com.altario.beacon.ACTION_PROXIMITY_NOTIFICATION";

    /**
     * How GeofenceRemover removes geofences: all those added with a PendingIntent, or a list of
     * request ids.
     */
    public enum REMOVE_TYPE {
        /**
         * INTENT removes by PendingIntent, LIST by request ids.
         */
        INTENT, LIST
    }

    /**
     * Private constructor: only the static members are used.
     */
    private Utils() {
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Bluetooth LE scanning needs API 18.
     */
    public static boolean isJellyBeanMr2OrLater() {
        // JELLY_BEAN_MR2 is API level 18, so this is true from 18 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Puts the configuration saved by Configuration.start() into ConfigurationManager, so services
     * restarted by the system without the app have it. Without reload a configuration already in
     * memory is kept.
     */
    public static void loadConfiguration(Context context, boolean reload) {
        // For example, with reload false and a configuration already present, nothing is read.
        // With reload true but no saved JSON, the in-memory configuration stays as it was.
        if (reload || ConfigurationManager.INSTANCE.configuration == null) {
            String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .getString(KEY_CONFIGURATION, null);
            if (json != null) {
                // Gson fills Configuration's fields from the JSON by name; malformed JSON throws
                // to the caller and leaves the old configuration in place.
                ConfigurationManager.INSTANCE.configuration = new Gson().fromJson(json, Configuration.class);
            }
        }
    }

    /**
     * Stores whether the device is inside a store region: 1 inside, 0 outside.
     */
    public static void saveInStoreId(Context context, int inStore) {
        // apply writes in the background and returns at once; the new value is visible to later
        // reads in this process right away.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(KEY_IN_STORE, inStore).apply();
    }

    /**
     * The broadcast for the app's notification receiver: the notification under the package name,
     * the store as "currentStoreId" and the source ("Beacon" or "Geofence") as a flag.
     */
    public static Intent buildProximityIntent(Notification notification, String storeId, String source,
            String packageName) {
        Intent intent = new Intent(ACTION_PROXIMITY_NOTIFICATION);
        // Limits delivery to receivers in that package.
        intent.setPackage(packageName);
        // The package name is the extra's key, so the receiver must read it back with the same
        // package name.
        intent.putExtra(packageName, notification);
        intent.putExtra("currentStoreId", storeId);
        // The source text is itself the key, with value true; for example, "Beacon" adds the extra
        // Beacon=true, and the receiver tells beacon from geofence by which key is present.
        intent.putExtra(source, true);
        return intent;
    }

    /**
     * True when the device's GPS provider is switched off.
     */
    public static boolean isGpsDisabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Inverted, so the result is true when the provider is off.
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
