package com.altario.s2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Callbacks for the Orders GET requests.
 */
public interface OrdersGETDelegate {

    /**
     * Called when the request completes successfully.
     */
    public void handleStoresRetrieveSuccess();

    /**
     * Called when the request fails.
     * @param error The ErrorMessage which contains the relevant error information
     */
    public void onError(ErrorMessage error);
}
