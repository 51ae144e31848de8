/*
 * Holds a promo code with its description and discount text.
 */
package com.altario.CircularData.s2g.data;

public class PromoCode {
    public String code;
    public String description;
    public String discount;
}
