/*
 * Holds the items of one shopping list as ShoppingListItem entries.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

public class ShoppingList {
    public List<ShoppingListItem> items;
}
