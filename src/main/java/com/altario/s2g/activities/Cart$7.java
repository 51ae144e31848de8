/*
 * Analytics event map logged when the empty-cart button opens its confirmation, with empty label.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

class Cart$7 extends HashMap<String,Object> {
    Cart$7(Cart cart)
    {
        super();

        put("KeyEventCategory","Cart Page");
        put("KeyEventAction","Empty Cart");
        put("KeyEventLabel","");
        put("KeyEventValue", -1);
    }
}
