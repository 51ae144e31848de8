package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.Coupon;

/**
 * Interface for Coupons Update Processor delegate events.
 */

public interface CouponsUpdateDelegate {
    /**
     * Handles successful completion of coupon update call.
     *
     * @param updatedCoupon Updated coupon details.
     */
    void handleCouponUpdateSuccess(Coupon updatedCoupon);

    /**
     * Handles unsuccessful completion of coupon update call.
     */
    void handleCouponUpdateError();
}
