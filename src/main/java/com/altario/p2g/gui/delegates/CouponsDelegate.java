/*
 * Callbacks for a clicked coupon, passed either as the object or as its index.
 */
package com.altario.p2g.gui.delegates;

import com.altario.CircularData.p2g.data.Coupon;

public interface CouponsDelegate {
    public void onCouponClicked(Coupon coupon);
    public void onCouponIndexClicked(int index);
}
