/*
 * Caches the image, label, value text, progress bar and container of one grid cell, so a recycled
 * cell need not look them up again.
 */
package com.altario.p2g.gui.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class MyMixxGridAdapter$ViewHolder {
    protected LinearLayout container;
    protected ImageView image;
    protected TextView label;
    protected ProgressBar progressBar;
    protected TextView value;
    final MyMixxGridAdapter adapter;
    
    MyMixxGridAdapter$ViewHolder(final MyMixxGridAdapter adapter) {
        this.adapter = adapter;
    }
}
