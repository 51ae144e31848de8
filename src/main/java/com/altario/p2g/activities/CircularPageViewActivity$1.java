/*
 * Event map dispatched on each resume of the circular screen, holding the browse-app event id, a
 * fixed screen path and the ChainID setting, which is read from configuration when the map is
 * built.
 */
package com.altario.p2g.activities;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

class CircularPageViewActivity$1 extends HashMap<String, Object> {
    final CircularPageViewActivity activity;

    CircularPageViewActivity$1(CircularPageViewActivity activity) {
        this.activity = activity;
        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
        put("KeyLotameScreenName", "/planning/circular/");
        put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
    }
}
