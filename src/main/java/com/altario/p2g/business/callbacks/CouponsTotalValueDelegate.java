package com.altario.p2g.business.callbacks;

/**
 * Interface for Coupons Total Value Processor delegate events.
 */

public interface CouponsTotalValueDelegate {
    /**
     * Handles successful completion of coupons total value call.
     */
    void handleCouponsTotalValueSuccess();

    /**
     * Handles unsuccessful completion of coupons total value call.
     */
    void handleCouponsTotalValueError();
}
