/*
 * Holds the check box of one facet row so a recycled row can skip the view lookup.
 */
package com.altario.p2g.gui.adapters;

import android.widget.CheckBox;

class FacetAdapter$ViewHolder {
    protected CheckBox checkBox;
    final FacetAdapter adapter;
    
    FacetAdapter$ViewHolder(final FacetAdapter adapter) {
        this.adapter = adapter;
    }
}
