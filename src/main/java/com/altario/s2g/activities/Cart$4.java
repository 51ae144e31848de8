/*
 * Event map dispatched on each resume of the cart screen that is not finishing. It carries a
 * browse event id, the cart screen path and the ChainID configuration value.
 */
package com.altario.s2g.activities;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

class Cart$4 extends HashMap<String,Object> {
    final Cart cart;

    Cart$4(Cart cart)
    {
        this.cart = cart;

        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
        put("KeyLotameScreenName","/mcom/Cart/");
        put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
    }
}
