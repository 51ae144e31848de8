/*
 * Callbacks from shopping list rows: a plain click on an item, and an item action passed with the
 * row's view holder and its section.
 */
package com.altario.p2g.gui.delegates;

import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.gui.misc.ShoppingListViewHolder;

public interface ShoppingListItemDelegate {

    public void onItemClicked(ShoppingListItem item);

    public void onItemAction(ShoppingListViewHolder viewHolder, ShoppingListSection section, ShoppingListItem item);
}
