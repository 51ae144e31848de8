package com.altario.p2g.business.callbacks;

/**
 * Interface for User Update Processor delegate events.
 */

public interface UserUpdateDelegate {

    /**
     * Handles successful completion of user update call.
     */
    void onUserUpdatedWithSuccess();

    /**
     * Handles unsuccessful completion of user update call.
     *
     * @param errorMessage Error details.
     */
    void onUserUpdatedWithError(String errorMessage);
}
