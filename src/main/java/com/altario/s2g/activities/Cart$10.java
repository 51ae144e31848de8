/*
 * Timer task that sends one debounced quantity update for a cart row after the plus button's 500
 * ms pause.
 */
package com.altario.s2g.activities;

import com.altario.s2g.business.CartManager;

import java.util.TimerTask;

class Cart$10 extends TimerTask {
    final Cart cart;
    final String section;
    final int position;
    Cart$10(Cart cart, String section, int position)
    {
        this.cart = cart;
        this.section = section;
        this.position = position;
    }

    @Override
    public void run()
    {
        // Runs on the Timer thread and looks the product up by section and position when it fires,
        // not when it was scheduled. Setting checked back to true lets the next tap count a new
        // pending request.
        cart.productsBySection.get(section).get(position).checked = true;
        CartManager.getInstance().updateProduct(new Object[] { cart.productsBySection.get(section).get(position).extras.get("self"), cart.productsBySection.get(section).get(position), Integer.valueOf(cart.productsBySection.get(section).get(position).maxQuantity) });
    }
}
