package com.altario.p2g.business.callbacks;

/**
 * Interface for Shopping List Items Delete All Processor delegate events.
 */

public interface ShoppingListDeleteAllDelegate {

    /**
     * Handles successful completion of shopping list's items delete all call.
     */
    void handleShoppingListDeleteAllSuccess();

}
