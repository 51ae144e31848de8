package com.altario.p2g.business.callbacks;

/**
 * Interface for Coupons Retrieve Processor delegate events.
 */

public interface CouponsRetrieveDelegate {
    /**
     * Handles successful completion of coupons retrieve call.
     */
    void handleCouponsRetrieveSuccess();

    /**
     * Handles unsuccessful completion of coupons retrieve call.
     *
     * @param errorMessage Error details.
     */
    void handleCouponsRetrieveError(String errorMessage);
}
