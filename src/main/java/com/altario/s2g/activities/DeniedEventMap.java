/*
 * Prefilled analytics event map that StoreLocator logs when location access is declined, after
 * base handling and dismissing the progress dialog.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

/**
 * Analytics event map for the location decline event
 */
class DeniedEventMap extends HashMap<String, Object> {

    final StoreLocator locator;

    DeniedEventMap(StoreLocator storeLocator) {
        locator = storeLocator;
        put("KeyEventCategory", "Store Locator");
        put("KeyEventAction", "Geolocation Don't allow");
        put("KeyEventLabel", "");
        put("KeyEventValue", -1);
    }
}
