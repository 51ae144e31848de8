package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.Store;

/**
 * Interface for Store Details Processor delegate events.
 */

public interface StoreDetailsDelegate {

    /**
     * Handles successful completion of store details call.
     *
     * @param mStore Store details.
     */
    void handleStoreDetailsSuccess(Store mStore);

    /**
     * Handles unsuccessful completion of store details call.
     */
    void handleStoreDetailsError();


}
