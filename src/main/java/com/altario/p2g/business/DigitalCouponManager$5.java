/*
 * Comparator used by sortCoupons for AMOUNT_ASC, ordering coupons by the amount parsed from
 * offerCode, smallest first. It reuses amountOf from the descending comparator.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Coupon;

import java.util.Comparator;

class DigitalCouponManager$5 implements Comparator {
    final DigitalCouponManager manager;

    DigitalCouponManager$5(DigitalCouponManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public int compare(Object leftHandSide, Object rightHandSide) {
        Coupon lhs = (Coupon) leftHandSide;
        Coupon rhs = (Coupon) rightHandSide;

        // A missing or non-numeric offerCode sorts before every amount; two such codes compare equal.
        if ((lhs.offerCode != null) || (rhs.offerCode != null)) {
            double actual = DigitalCouponManager$4.amountOf(lhs.offerCode);
            double other = DigitalCouponManager$4.amountOf(rhs.offerCode);

            // Example: codes "1" and "2.50" give 1.0 and 2.5, so actual is less than other and -1
            // keeps the 1.0 coupon first.
            if (actual > other) {
                return 1;
            }
            else
                if (actual != other) {
                    return -1;
                }
        }

        return 0;
    }
}
