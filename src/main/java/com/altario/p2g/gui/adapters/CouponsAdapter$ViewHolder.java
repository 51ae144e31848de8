/*
 * Holds references to the views of one coupon row. getView fills it once when the row is inflated,
 * stores it as the row's tag and reuses it for recycled rows, changing only position.
 */
package com.altario.p2g.gui.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Keeps a reference to all the view in one row
class CouponsAdapter$ViewHolder {
    protected int position;
    protected ImageView image;
    protected TextView priceTag;
    protected TextView brandTag;
    protected TextView descriptionTag;
    protected TextView expDateTag;
    protected TextView targetTag;
    protected Button clipButton;
    protected ImageView targetLabelShadow;
    protected ImageView mymixxImage;
    protected LinearLayout rowLayout;
    final CouponsAdapter adapter;

    CouponsAdapter$ViewHolder(CouponsAdapter adapter) {
        this.adapter = adapter;
    }
}
