/*
 * Comparator used by sortCoupons for EXPIRATION_DATE_DESC; it matches the ascending one except for
 * the final comparison.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Coupon;

import java.util.Comparator;

class DigitalCouponManager$9 implements Comparator {
    final DigitalCouponManager manager;

    DigitalCouponManager$9(DigitalCouponManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public int compare(Object leftHandSide, Object rightHandSide) {
        Coupon lhs = (Coupon) leftHandSide;
        Coupon rhs = (Coupon) rightHandSide;

        // Only a pair of two nulls compares equal; a single null sorts last. Latest expiration comes
        // first.
        if ((lhs.expirationDate == null) && (rhs.expirationDate == null)) {
            return 0;
        }
        if (lhs.expirationDate == null) {
            return 1;
        }
        if (rhs.expirationDate == null) {
            return -1;
        }

        // Swapping the operands reverses only the date order. The null checks above are not
        // flipped, so coupons without a date still sort last, not first.
        return rhs.expirationDate.compareTo(lhs.expirationDate);
    }
}
