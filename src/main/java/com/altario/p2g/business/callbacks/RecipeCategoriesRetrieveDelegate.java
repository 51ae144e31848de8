package com.altario.p2g.business.callbacks;

/**
 * Interface for Recipe Categories Retrieve Processor delegate events.
 */

public interface RecipeCategoriesRetrieveDelegate {

    /**
     * Handles successful completion of recipe categories retrieve call.
     */
    void handleRecipeCategoriesSuccess();

    /**
     * Handles unsuccessful completion of recipe categories retrieve call.
     */
    void handleRecipeCategoriesError();
}
