package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Interface for Circular Categories Processor delegate events.
 */

public interface CircularCategoriesDelegate {

    /**
     * Handles succesful completion of the Categories call.
     */
    void handleCategoriesSuccess();

    /**
     * Handles unsuccessful completion of categories call.
     * @param error Error details.
     */
    void handleCategoriesError(ErrorMessage error);
}
