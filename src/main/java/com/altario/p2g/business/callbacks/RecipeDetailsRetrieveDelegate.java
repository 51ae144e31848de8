package com.altario.p2g.business.callbacks;

/**
 * Interface for Recipe Details Retrieve Processor delegate events.
 */

public interface RecipeDetailsRetrieveDelegate {

    /**
     * Handles successful completion of recipe details call.
     */
    void handleRecipeDetailsSuccess();

    /**
     * Handles unsuccessful completion of recipe details call.
     */
    void handleRecipeDetailsError();
}
