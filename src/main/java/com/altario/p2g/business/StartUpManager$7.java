/*
 * Holds the sign-in event that continueStartUp passes to Logger.dispatch for a signed-in user with
 * a stored UserGuid.
 */
package com.altario.p2g.business;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

class StartUpManager$7 extends HashMap<String, Object> {

    final StartUpManager manager;
    final String userGuid;

    StartUpManager$7(final StartUpManager manager, final String userGuid) {
        this.manager = manager;
        this.userGuid = userGuid;

        // The entries are filled in the constructor, so once created the map holds the event id,
        // the chain ID from local configuration and the user GUID.
        put("KeyEventId", LoggerEventId.LOTAME_SIGNED_IN);
        put("KeyLotameChainId", ConfigurationManager.getInstance().getLocalValue("ChainID"));
        put("KeyLotameUserId", userGuid);
    }
}
