/*
 * Holds a cart's store and cart ids, lock flag, summary, substitutions, attributes and products
 * grouped by category.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ShoppingCart implements Serializable {
    public CartSubstitutions substitutions;
    public boolean locked;
    public String storeId;
    public String cartId;

    /**
     * Starts as an empty map, never null, so lookups work before any product is added.
     */
    public HashMap<String, List<Product>> productsByCategory = new HashMap<String, List<Product>>();

    public CartSummary summary;

    public HashMap<String, String> attributes;

}
