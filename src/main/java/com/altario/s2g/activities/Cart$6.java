/*
 * Analytics event map logged when the substitutions toggle is pressed, with an empty label and
 * value -1.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

class Cart$6 extends HashMap<String,Object> {
    Cart$6(Cart cart)
    {
        super();

        put("KeyEventCategory","Cart Page");
        put("KeyEventAction","Allow Substitutions");
        put("KeyEventLabel","");
        put("KeyEventValue", -1);
    }
}
