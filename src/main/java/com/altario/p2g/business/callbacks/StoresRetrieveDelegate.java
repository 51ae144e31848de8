package com.altario.p2g.business.callbacks;

/**
 * Interface for Stores Retrieve Processor delegate events.
 */

public interface StoresRetrieveDelegate {
    /**
     * Handles successful completion of stores retrieval call.
     */
    void handleStoresRetrieveSuccess();

    /**
     * Handles unsuccessful completion of stores retrieval call.
     */
    void handleStoresRetrieveError(int errorMessage);
}
