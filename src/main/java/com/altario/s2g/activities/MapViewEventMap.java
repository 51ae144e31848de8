/*
 * Analytics event map logged on each map button click, after the map Lotame dispatch, tagging the
 * store locator category with a map view action.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

/**
 * Analytics event map for the map view button
 */
class MapViewEventMap extends HashMap<String, Object> {

    final StoreLocator locator;

    MapViewEventMap(StoreLocator storeLocator) {
        locator = storeLocator;
        put("KeyEventCategory", "Store Locator");
        put("KeyEventAction", "map view");
        put("KeyEventLabel", "");
        put("KeyEventValue", -1);
    }
}
