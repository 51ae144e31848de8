/*
 * Analytics event map for the checkout button; its action reads Allow Substitutions, with label
 * Checkout and value -1.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

class Cart$5 extends HashMap<String,Object> {
    Cart$5(Cart cart)
    {
        super();

        put("KeyEventCategory","Cart Page");
        put("KeyEventAction","Allow Substitutions");
        put("KeyEventLabel","Checkout");
        put("KeyEventValue", -1);
    }
}
