package com.altario.p2g.gui.misc;

import android.widget.ToggleButton;

/**
 * View holder for the shopping list.
 */
public class ShoppingListViewHolder
{


  /*
   * Check on/off button
   */
  public ToggleButton toggle;
}
