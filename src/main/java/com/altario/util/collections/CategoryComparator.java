/*
 * Orders shopping list sections by title. Two titles both in preferredCategories keep that list's
 * order, and two both in secondaryCategories keep that one's. Any other pair sorts alphabetically,
 * shifted by a rank of -2 for preferred and 2 for secondary titles.
 */
package com.altario.util.collections;

import com.altario.CircularData.p2g.data.ShoppingListSection;

import java.util.Comparator;
import java.util.List;

public class CategoryComparator implements Comparator {
    private List<String> preferredCategories;
    private List<String> secondaryCategories;


    public CategoryComparator(List<String> preferredCategories, List<String> secondaryCategories) {
        this.preferredCategories = preferredCategories;
        this.secondaryCategories = secondaryCategories;
    }

    private int categoryRank(String category) {
        int rank = 0;

        if (preferredCategories.contains(category))
            rank -= 2;

        // Assignment, not addition, so a title in both lists ends with rank 2.
        if (secondaryCategories.contains(category))
            rank = 2;

        return rank;
    }

    private static int compareByIndex(List<String> list, String a, String b) {
        return list.indexOf(a) < list.indexOf(b) ? -1 : 1;
    }

    private static boolean bothInList(List<String> list, String a, String b) {
        return !(list.indexOf(a) == -1 || list.indexOf(b) == -1);
    }

    @Override
    public int compare(Object o1, Object o2) {
        ShoppingListSection n1 = (ShoppingListSection) o1;
        ShoppingListSection n2 = (ShoppingListSection) o2;

        String s1 = n1.title;
        String s2 = n2.title;

        if (bothInList(preferredCategories, s1, s2))
            return compareByIndex(preferredCategories, s1, s2);

        if (bothInList(secondaryCategories, s1, s2))
            return compareByIndex(secondaryCategories, n1.title, n2.title);

        int result = s1.compareTo(s2);
        result = result < 0 ? -1 : result > 0 ? 1 : 0;
        // With s1 preferred, s2 in neither list and s1 after s2 alphabetically, 1 + (-2) - 0 gives
        // -1, so the preferred section comes first.
        return (result + categoryRank(n1.title) - categoryRank(n2.title));
    }
}
