/*
 * Comparator used by sortCoupons for AMOUNT_DESC, ordering coupons by the amount parsed from
 * offerCode, largest first. Its amountOf helper is shared with the ascending comparator, so both
 * directions parse codes the same way.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Coupon;

import java.util.Comparator;

class DigitalCouponManager$4 implements Comparator {
    final DigitalCouponManager manager;

    DigitalCouponManager$4(DigitalCouponManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public int compare(Object leftHandSide, Object rightHandSide) {
        Coupon lhs = (Coupon) leftHandSide;
        Coupon rhs = (Coupon) rightHandSide;

        // A missing or non-numeric offerCode sorts after every amount; two such codes compare equal.
        if ((lhs.offerCode != null) || (rhs.offerCode != null)) {
            double actual = amountOf(lhs.offerCode);
            double other = amountOf(rhs.offerCode);

            // Example: codes "2.50" and "1" parse to 2.5 and 1.0, so the method returns -1 and the
            // 2.50 coupon sorts first.
            if (actual > other) {
                return -1;
            }
            else
                if (actual != other) {
                    return 1;
                }
        }

        return 0;
    }

    /**
     * Returns the offer code as a double, so "0.75" gives 0.75. Null, and any text that
     * Double.parseDouble rejects, give negative infinity instead of throwing.
     */
    static double amountOf(String offerCode) {
        if (offerCode == null) {
            return Double.NEGATIVE_INFINITY;
        }
        try {
            return Double.parseDouble(offerCode);
        } catch (NumberFormatException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }
}
