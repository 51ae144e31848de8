/*
 * Sorts views by their tag read as an integer, ascending; every tag must be non-null and parse as
 * an int.
 */
package com.altario.util.collections;

import android.view.View;

import java.util.Comparator;

public class ViewComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        View view1 = (View) o1;
        View view2 = (View) o2;
        return Integer.parseInt(view1.getTag().toString()) < Integer.parseInt(view2.getTag().toString()) ? -1 : 1;
    }
}
