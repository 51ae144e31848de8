/*
 * Builds the same kind of two-entry add-to-list event map, but takes the category id directly and
 * stores it as decimal text.
 */
package com.altario.p2g.business;

import com.altario.logging.LoggerEventId;

import java.util.HashMap;

public class ShoppingListManager$5 extends HashMap<String, Object> {
    public ShoppingListManager$5(ShoppingListManager manager, long categoryId) {
        this.put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_LIST);
        this.put("KeyLotameCategoryId", Long.toString(categoryId));
    }
}
