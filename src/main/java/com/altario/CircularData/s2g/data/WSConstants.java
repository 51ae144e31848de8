/*
 * Builds action strings by prefixing the app's package name to fixed suffixes.
 */
package com.altario.CircularData.s2g.data;

import com.altario.util.DataUtils;

/**
 * Constants from web service.
 */
public class WSConstants {

    /**
     * Read once during class initialization, so the app context must exist before any constant
     * here is first used.
     */
    private static final String packageName = DataUtils.getAppContext().getPackageName();

    public static final String ADD_PRODUCT_TO_CART_ACTION = packageName + ".add_product_to_cart";

    public static final String UPDATE_PRODUCT_ACTION = packageName + ".update_product";

    /**
     * Appends its suffix to the package name with no dot between them, so receivers must match
     * that exact string.
     */
    public static final String AUTHENTICATION_REQUEST_ACTION = DataUtils.getAppContext().getPackageName() + "authentication_request";
}
