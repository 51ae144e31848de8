/*
 * A thin wrapper over android.util.Log that writes all of the scan module's messages at debug
 * level.
 */
package com.altario.scan;

import android.util.Log;

/**
 * Static helpers for the scan module.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Writes a debug message to the log.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
