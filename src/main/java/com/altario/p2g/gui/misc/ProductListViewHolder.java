/*
 * Keeps references to the views of one product row so they can be reached without repeated
 * lookups, along with the row's position. It offers two helpers: one sets the Add button's width
 * and the other sets the enabled state of the quantity controls.
 */
package com.altario.p2g.gui.misc;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ProductListViewHolder {
    public ImageView imageView;
    public TextView nameText;
    public ImageView badgeImage;
    public TextView brandText;
    public TextView priceText;
    public TextView salePriceText;
    public TextView unitPriceText;
    public int position;
    public Button quantityButton;
    public ImageButton increaseButton;
    public ImageButton decreaseButton;
    public Button addToListButton;
    public TextView sizeText;
    public QuantityHandlerView quantityHandlerView;

    public ProductListViewHolder() {
        super();
    }

    /**
     * Assumes the Add button's parent is a RelativeLayout. The layout params are reassigned only
     * when the width actually differs, so an unchanged width does not request a new layout.
     */
    public final void setAddButtonWidth(int width) {
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) addToListButton.getLayoutParams();
        if (imageParams.width != width) {
            imageParams.width = width;
            addToListButton.setLayoutParams(imageParams);
        }
    }

    /**
     * Switches the quantity button and both +/- buttons together; the Add button is left as it is.
     */
    public final void setButtonsEnabled(final boolean enable) {
        quantityButton.setEnabled(enable);
        increaseButton.setEnabled(enable);
        decreaseButton.setEnabled(enable);
    }
}
