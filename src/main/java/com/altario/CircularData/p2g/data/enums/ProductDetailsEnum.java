/*
 * Names the seven places a product detail view can be opened from, from shopping list to scan.
 */
package com.altario.CircularData.p2g.data.enums;

public enum ProductDetailsEnum {

    SHOPPING_LIST,
    AD_LANDING_PAGE,
    NOTIFICATION,
    CATEGORY,
    CIRCULAR_PAGE,
    DEEP_LINK,
    SCAN

}
