/*
 * Builds one shopping list row from the inflater, child position, recycled view, parent and
 * section.
 */
package com.altario.p2g.gui.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.ShoppingListSection;

public interface ShoppingListItemView {

    public View createView(LayoutInflater inflater, int childPos, View convertView, ViewGroup parent, ShoppingListSection section);

}
