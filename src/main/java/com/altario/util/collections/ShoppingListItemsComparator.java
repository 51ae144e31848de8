/*
 * Orders shopping list items: items from the same source sort by name, and items from different
 * sources sort by where their sorting type sits in sortingOrder.
 */
package com.altario.util.collections;

import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.enums.SortingTypeBySourceEnum;

import java.util.Comparator;
import java.util.List;

public class ShoppingListItemsComparator implements Comparator {
    private List<SortingTypeBySourceEnum> sortingOrder;

    public ShoppingListItemsComparator(List<SortingTypeBySourceEnum> sortingOrder) {
        this.sortingOrder = sortingOrder;
    }

    @Override
    public int compare(Object o1, Object o2) {
        ShoppingListItem item1 = (ShoppingListItem) o1;
        ShoppingListItem item2 = (ShoppingListItem) o2;
        String name1 = item1.getName();
        String name2 = item2.getName();

        if (item1.getSource().equals(item2.getSource())) {
            int result = name1.compareTo(name2);
            result = result < 0 ? -1 : result > 0 ? 1 : 0;

            return result;
        }

        // With sortingOrder [A, B], an A item sorts before a B item whatever their names; indexOf
        // returns the first position, so a type listed twice counts at its first place.
        int order1 = sortingOrder.indexOf(item1.getSortingType());
        int order2 = sortingOrder.indexOf(item2.getSortingType());

        // Equal indexes fall back to name order, and a type not in sortingOrder gets -1 and sorts first.
        return order1 != order2 ? Integer.compare(order1, order2) : Integer.signum(name1.compareTo(name2));
    }
}
