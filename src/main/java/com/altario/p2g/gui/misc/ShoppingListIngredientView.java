/*
 * Builds and binds the shopping list row for one ingredient, held as a CircularItem. The toggle's
 * checked state and the wash-out overlay both follow the item's visibility flag: a hidden item
 * shows as checked and washed out. Toggle taps go to the delegate's onItemAction with the holder
 * and section, while taps elsewhere on the row go to onItemClicked, and the delegate decides what
 * changes. A notes link appears only when the item has a title.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.altario.util.DataUtils;

public class ShoppingListIngredientView implements ShoppingListItemView
{

  ShoppingListItemDelegate delegate;
  private Context context;
  CircularItem ingredient;

  public ShoppingListIngredientView(Context context, ShoppingListItemDelegate delegate,
                                    CircularItem ingredient)
  {
    this.delegate = delegate;
    this.ingredient = ingredient;
    this.context = context;
  }

  @Override
  public final View createView(LayoutInflater inflater, int position, View row, ViewGroup parent,
                               final ShoppingListSection section)
  {
    ViewHolder holder;
    // Views are looked up only when a new row is inflated; a recycled row gives back the holder
    // from its tag, which assumes it came from this same layout.
    if (row == null)
    {
      holder = new ViewHolder();
      row = inflater.inflate(R.layout.p2g_shopping_list_ingredient_row, parent, false);

      holder.name = (TextView) row.findViewById(R.id.ingredientRow_name);
      holder.notesLink = (TextView) row.findViewById(R.id.ingredientRow_notesLink);
      holder.toggle = (ToggleButton) row.findViewById(R.id.ingredientRow_checkOnOff);
      holder.washOut = row.findViewById(R.id.ingredientRow_washOut);
      holder.quantity = (TextView) row.findViewById(R.id.ingredientRow_ingredient_qty);

      row.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) row.getTag();
    }

    holder.name.setText(ingredient.getName());
    // The quantity resource is used as a format pattern, with the quantity boxed as an Integer.
    holder.quantity.setText(String.format(context.getResources().getString(R.string.shopping_list_qty_label),
                                    Integer.valueOf(ingredient.quantity)));
    // Checked means the item is not visible, the same condition that shows the washOut view below.
    holder.toggle.setChecked(!ingredient.isVisible());
    holder.toggle.setBackgroundResource(R.drawable.brandable_checkmark_selector);

    if (ingredient.isVisible())
    {
      holder.washOut.setVisibility(View.GONE);
    }
    else
    {
      holder.washOut.setVisibility(View.VISIBLE);
    }

    // Both listeners are set on every bind so they capture the current ingredient, section and
    // holder rather than those of an earlier bind.
    holder.toggle.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view)
      {
        delegate.onItemAction(holder, section, ingredient);
      }
    });

    row.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        delegate.onItemClicked(ingredient);
      }
    });

    if (!DataUtils.isBlank(ingredient.title))
    {
      holder.notesLink.setVisibility(View.VISIBLE);
      // The link label and title are joined with a space and parsed as HTML, so markup in either
      // is rendered.
      holder.notesLink.setText(Html.fromHtml(context.getResources().getString(R.string.shoppingList_viewNoteLink_text) + " " + ingredient.title));
    }
    else
    {
      holder.notesLink.setVisibility(View.GONE);
    }

    // Reset on every bind so a recycled row always shows the list selector background.
    row.setBackgroundResource(R.drawable.generic_list_selector_background);

    return row;
  }

  /**
   * Adds name, notes link, wash-out overlay and quantity fields to the toggle from
   * ShoppingListViewHolder.
   */
  private class ViewHolder extends ShoppingListViewHolder
  {
    public TextView name;
    public TextView notesLink;
    public View washOut;
    public TextView quantity;
  }

}
