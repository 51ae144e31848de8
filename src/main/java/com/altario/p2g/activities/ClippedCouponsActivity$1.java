/*
 * Event map dispatched on each resume of the clipped-coupons screen, holding the browse-app event
 * id, a fixed screen path and the ChainID setting, which is read from configuration when the map
 * is built.
 */
package com.altario.p2g.activities;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

class ClippedCouponsActivity$1 extends HashMap<String, Object> {
    final ClippedCouponsActivity activity;

    ClippedCouponsActivity$1(ClippedCouponsActivity activity) {
        this.activity = activity;
        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
        put("KeyLotameScreenName", "/planning/clippedcoupons/");
        put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
    }
}
