package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Interface for Clubs Get Processor delegate events.
 */

public interface ClubsGetDelegate {
    /**
     * Handles successful completion of the clubs call.
     */
    void handleGetClubsSuccess();

    /**
     * Handles unsuccessful completion of club call.
     *
     * @param errorMessage Error details.
     */
    void handleGetClubsError(ErrorMessage errorMessage);
}
