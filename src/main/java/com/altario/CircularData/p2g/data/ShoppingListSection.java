/*
 * Groups shopping list items under a numbered, titled section.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

public class ShoppingListSection {
    public int sectionId;
    public String title;
    public List<ShoppingListItem> items;
}
