package com.altario.p2g.business.callbacks;

/**
 * Interface for Recipe Searched Categories Retrieve Processor delegate events.
 */
public interface RecipeSearchedCategoriesDelegate {

    /**
     * Handles successful completion of recipe searched categories retrieve call.
     */
    void handleSearchedCategoriesSuccess();

    /**
     * Handles unsuccessful completion of recipe searched categories retrieve call.
     */
    void handleSearchedCategoriesError();
}
