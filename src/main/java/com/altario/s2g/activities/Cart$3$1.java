/*
 * Analytics event map logged when the notes toolbar OK button is pressed, in category Cart Page
 * with value -1.
 */
package com.altario.s2g.activities;

import java.util.HashMap;

class Cart$3$1 extends HashMap<String,Object> {
    final Cart$3 listener;

    Cart$3$1(Cart$3 listener)
    {
        this.listener = listener;

        put("KeyEventCategory","Cart Page");
        put("KeyEventAction","Add Notes");
        put("KeyEventLabel","Checkout");
        put("KeyEventValue", -1);
    }
}
