/*
 * Compares Build.VERSION.SDK_INT with three version codes; each method is true on that level and
 * on every later one.
 */
package com.altario.util;

import android.os.Build;

/**
 * Checks of the device's Android API level.
 */
public class APILevelUtils {

    /**
     * API 11 (Honeycomb) or later: property animations and View.setAlpha exist.
     */
    public static boolean isHoneycombOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * API 16 (Jelly Bean) or later.
     */
    public static boolean isNewApiLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * API 14 (Ice Cream Sandwich) or later, the lowest level the page transformer animations run on.
     */
    public static boolean hasMinimumApiLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
