/*
 * Tells which source a sort applies to: user products, product items, coupons or rewards.
 */
package com.altario.CircularData.p2g.data.enums;

public enum SortingTypeBySourceEnum {

    PRODUCT_USER,
    PRODUCT_ITEMS,
    COUPONS,
    REWARDS

}
