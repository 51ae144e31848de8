/*
 * Analytics event map logged when a quantity of one is removed and the product leaves the cart,
 * labelled with its upc.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

class Cart$14 extends HashMap<String,Object> {
    final Cart cart;
    final String label;

    Cart$14(Cart cart, String label)
    {
        this.cart = cart;
        this.label = label;

        put("KeyEventCategory","Shopping Cart");
        put("KeyEventAction","Remove Item");
        put("KeyEventLabel",label);
        put("KeyEventValue", -1);
    }
}
