/*
 * Event map that StoreLocator dispatches on each onResume, holding the same entries ListLotameMap
 * builds: the browse event ID, the list screen path and the chain ID read from configuration.
 */
package com.altario.s2g.activities;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

/**
 * Lotame event map for the list screen logged on resume
 */
class ResumeLotameMap extends HashMap<String, Object> {

    final StoreLocator locator;

    ResumeLotameMap(StoreLocator storeLocator) {
        locator = storeLocator;
        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
        put("KeyLotameScreenName", "/general/locator/list/");
        put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
    }
}
