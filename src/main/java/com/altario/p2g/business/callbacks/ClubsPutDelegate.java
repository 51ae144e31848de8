package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Interface for Clubs Put Processor delegate events.
 */

public interface ClubsPutDelegate {
    /**
     * Handles successful completion of the clubs call.
     */
    void handleClubsPutSuccess();

    /**
     * Handles unsuccessful completion of clubs call.
     *
     * @param data Data related to the failed call.
     * @param errorMessage Error details.
     */
    void handleClubsPutError(Object data, ErrorMessage errorMessage);
}
