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

        // Only a pair of two nulls compares equal; one null with one number throws when parsed,
        // and a non-numeric offerCode throws too.
        if ((lhs.offerCode != null) || (rhs.offerCode != null)) {
            double actual = Double.parseDouble(lhs.offerCode);
            double other = Double.parseDouble(rhs.offerCode);

            // Larger amounts first: 5.0 against 2.0 returns -1.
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
}
