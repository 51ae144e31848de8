/*
 * Analytics event map for the step from quantity two down to one, labelled with the product's upc
 * and given value -1.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

class Cart$13 extends HashMap<String,Object> {
    final Cart cart;
    final String label;

    Cart$13(Cart cart, String label)
    {
        this.cart = cart;
        this.label = label;

        put("KeyEventCategory","Shopping Cart");
        put("KeyEventAction","Decrease Quantity");
        put("KeyEventLabel",label);
        put("KeyEventValue", -1);
    }
}
