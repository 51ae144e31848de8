/*
 * Prefilled analytics event map that StoreLocator logs after opening location settings, carrying
 * the store locator category and an allow action.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

/**
 * Analytics event map for the location allow event
 */
class AllowedEventMap extends HashMap<String, Object> {

    final StoreLocator locator;

    AllowedEventMap(StoreLocator storeLocator) {
        locator = storeLocator;
        put("KeyEventCategory", "Store Locator");
        put("KeyEventAction", "Allow");
        put("KeyEventLabel", "");
        put("KeyEventValue", -1);
    }
}
