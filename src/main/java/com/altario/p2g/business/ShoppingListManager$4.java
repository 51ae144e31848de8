/*
 * Builds a two-entry map for logging an add-to-list event, storing the circular item's timestamp
 * as decimal text under the category id key.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

public class ShoppingListManager$4 extends HashMap<String, Object> {
    public ShoppingListManager$4(ShoppingListManager manager, CircularItem item) {
        this.put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_LIST);
        this.put("KeyLotameCategoryId", Long.toString(item.getTimestamp()));
    }
}
