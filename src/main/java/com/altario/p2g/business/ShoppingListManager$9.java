/*
 * Orders shopping list items by name, ignoring case; both arguments must be ShoppingListItem
 * objects with non-null names, or the comparison throws.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.ShoppingListItem;

import java.util.Comparator;

public class ShoppingListManager$9 implements Comparator {
    public ShoppingListManager$9(ShoppingListManager manager) {
    }

    @Override
    public int compare(Object item, Object anotherItem) {
        ShoppingListItem itemA = (ShoppingListItem)item;
        ShoppingListItem itemB = (ShoppingListItem)anotherItem;
        return itemA.getName().compareToIgnoreCase(itemB.getName());
    }
}
