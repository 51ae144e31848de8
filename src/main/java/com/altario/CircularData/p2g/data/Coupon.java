/*
 * Holds a digital coupon as a shopping list entry, with its value, terms, use limits and display
 * fields, identified by the inherited code.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Coupon extends ShoppingListItem implements Serializable {
    public String state;
    public String value;
    public String promoCode;
    public Date expirationDate;
    public int usesRemaining;
    public int maxUses;
    public String terms;
    public String offerCode;
    public String title;
    public String imageUrl;
    public String description;
    public String barcode;
    public String disclaimer;

    public Coupon() {}

    /**
     * The coupon id is the code.
     */
    public final String getId() {
        return this.code;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares codes only; a coupon without a code equals no other coupon.
        return obj != null && (obj == this || obj instanceof Coupon && this.code != null && this.code.equals(((Coupon) obj).getCode()));
    }

    @Override
    public int hashCode() {
        // Hashes code alone, the only field equals reads, so coupons that are equal by code hash
        // alike; a null code still hashes without error.
        return new HashCodeBuilder().append(this.code).toHashCode();
    }
}
