package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Interface for Circular Items Processor delegate events.
 */

public interface CircularItemsDelegate {
    /**
     * Handles successfull items call.
     */
    void handleItemsSuccess();

    /**
     * Handles unsuccessful items call.
     * @param error Error details.
     */
    void handleItemsError(ErrorMessage error);
}
