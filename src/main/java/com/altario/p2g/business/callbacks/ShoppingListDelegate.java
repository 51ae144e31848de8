package com.altario.p2g.business.callbacks;

/**
 * Interface for Shopping List Processor delegate events.
 */

public interface ShoppingListDelegate {

    /**
     * Handles successful completion of shopping list call.
     */
    void handleShoppingListSuccess();

    /**
     * Handles unsuccessful completion of shopping list call.
     */
    void handleShoppingListError();
}
