package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.List;

/**
 * Interface for Circular Pages Processor delegate events.
 */

public interface CircularPagesDelegate {

    /**
     * Handles successful completion of the circular pages call.
     * @param circularPages Pages retrieved.
     */
    void handlePagesSuccess (List<CircularPage> circularPages);

    /**
     * Handles unsuccessful completion of pages call.
     * @param error Error details.
     */
    void handlePagesError(ErrorMessage error);
}
