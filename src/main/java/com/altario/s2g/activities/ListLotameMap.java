/*
 * Event map dispatched to the logger when the list button is pressed, naming the list screen path;
 * the chain ID is read from configuration once, at construction.
 */
package com.altario.s2g.activities;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

/**
 * Lotame event map for the list screen
 */
class ListLotameMap extends HashMap<String, Object> {

    final StoreLocator locator;

    ListLotameMap(StoreLocator storeLocator) {
        locator = storeLocator;
        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
        put("KeyLotameScreenName", "/general/locator/list/");
        put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
    }
}
