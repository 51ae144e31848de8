package com.altario.p2g.business.callbacks;

/**
 * Interface for Recipe List Retrieve Processor delegate events.
 */

public interface RecipeListRetrieveDelegate {
    /**
     * Handles successful completion of recipes retrieve by keyword call.
     */
    void handleRecipeListSuccess(int numPages);

    /**
     * Handles unsuccessful completion of recipes retrieve by keyword call.
     */
    void handleRecipeListError();
}
