/*
 * Holds one category row's position and its name and image views, so getView looks them up only
 * once per inflated row.
 */
package com.altario.p2g.gui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class CircularCategoriesAdapter$ViewHolder {
    protected int position;
    protected TextView name;
    protected ImageView image;
    final CircularCategoriesAdapter adapter;

    public CircularCategoriesAdapter$ViewHolder(CircularCategoriesAdapter adapter) {
        this.adapter = adapter;
    }
}
