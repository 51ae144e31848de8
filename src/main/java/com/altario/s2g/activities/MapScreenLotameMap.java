/*
 * Event map dispatched when the map button is pressed, alongside the map page view; it names the
 * map screen path and reads the chain ID setting from configuration when built.
 */
package com.altario.s2g.activities;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

/**
 * Lotame event map for the map screen
 */
class MapScreenLotameMap extends HashMap<String, Object> {

    final StoreLocator locator;

    MapScreenLotameMap(StoreLocator storeLocator) {
        locator = storeLocator;
        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
        put("KeyLotameScreenName", "/general/locator/map/");
        put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
    }
}
