package com.altario.p2g.business.callbacks;

/**
 * Interface for Update Shopping List Processor delegate events.
 */

public interface ShoppingListUpdateDelegate {

    /**
     * Handles successful completion of shopping list items' saving call.
     */
    void handleShoppingListUpdateSuccess();

    /**
     * Handles unsuccessful completion of shopping list items' saving call.
     */
    void handleShoppingListUpdateError();
}
