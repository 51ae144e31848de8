/*
 * Holds the name text and image of one recipe row, plus the position it was last bound to.
 */
package com.altario.p2g.gui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class RecipeAdapter$ViewHolder {
    protected ImageView image;
    protected TextView name;
    protected int position;
    final RecipeAdapter adapter;
    
    public RecipeAdapter$ViewHolder(final RecipeAdapter adapter) {
        this.adapter = adapter;
    }
}
