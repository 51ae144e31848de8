/*
 * Comparator used by sortCoupons for BRAND_DESC, ordering coupons by terms in reverse, ignoring
 * case.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Coupon;

import java.util.Comparator;

class DigitalCouponManager$6 implements Comparator {
    final DigitalCouponManager manager;

    DigitalCouponManager$6(DigitalCouponManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public int compare(Object leftHandSide, Object rightHandSide) {
        Coupon lhs = (Coupon) leftHandSide;
        Coupon rhs = (Coupon) rightHandSide;

        if ((lhs.terms == null) && (rhs.terms == null)) {
            return 0;
        }

        // Swapping the operands reverses the order: for "apple" and "Banana", the Banana coupon
        // comes first.
        return rhs.terms.compareToIgnoreCase(lhs.terms);
    }
}
