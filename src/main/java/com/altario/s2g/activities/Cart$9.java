/*
 * Analytics event map for a plus-button tap on a cart row, labelled with the product's upc and
 * given value -1.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

class Cart$9 extends HashMap<String,Object> {
    final Cart cart;
    final String label;
    Cart$9(Cart cart, String label)
    {
        this.cart = cart;
        this.label = label;

        put("KeyEventCategory","Shopping Cart");
        put("KeyEventAction","Increase Quantity");
        put("KeyEventLabel", label);
        put("KeyEventValue", -1);
    }
}
