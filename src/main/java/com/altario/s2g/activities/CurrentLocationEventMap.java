/*
 * Prefilled analytics event map logged when the current location button is clicked, just before
 * StoreLocator starts its search by device location.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

/**
 * Analytics event map for the current location button
 */
class CurrentLocationEventMap extends HashMap<String, Object> {

    final StoreLocator locator;

    CurrentLocationEventMap(StoreLocator storeLocator) {
        locator = storeLocator;
        put("KeyEventCategory", "Store Locator");
        put("KeyEventAction", "Current Location Button");
        put("KeyEventLabel", "");
        put("KeyEventValue", -1);
    }
}
