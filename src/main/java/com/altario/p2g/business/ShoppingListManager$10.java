/*
 * Compares two strings alphabetically without regard to case; both arguments must be non-null
 * Strings, or the cast or the call throws.
 */
package com.altario.p2g.business;

import java.util.Comparator;

public class ShoppingListManager$10 implements Comparator {
    public ShoppingListManager$10(ShoppingListManager manager) {
    }

    @Override
    public int compare(Object item, Object anotherItem) {
        String itemA = (String)item;
        String itemB = (String)anotherItem;
        return itemA.compareToIgnoreCase(itemB);
    }
}
