/*
 * Base for the list row of one shopping-list product. One instance is made per item, and
 * createView inflates a row or reuses a recycled one. It caches the row's child views in a
 * ViewHolder kept as the row tag. It then hands that holder to the subclass's bindItem. The
 * helpers here set price, info and indicator visibility and bind the shared parts. Row clicks and
 * toggle clicks go to the delegate together with this item.
 */
package com.altario.p2g.gui.misc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

/**
 * Shopping list row shared by the product kinds of item. The row and its views come from here;
 * each subclass binds its own price, info text and indicators in bindItem and then calls
 * bindCommonViews for the name, quantity, image and check-off toggle.
 */
public abstract class ShoppingListBaseProductItemView implements ShoppingListItemView
{
  protected final Activity activity;
  final ShoppingListItemDelegate delegate;
  final ProductItem item;
  /**
   * Set on every createView call, before bindItem, so bindCommonViews can capture the section the
   * row is currently shown in.
   */
  private ShoppingListSection section;

  public ShoppingListBaseProductItemView(final Activity activity, final ShoppingListItemDelegate delegate,
                                         final ProductItem item)
  {
    this.activity = activity;
    this.delegate = delegate;
    this.item = item;
  }

  /**
   * Binds what is particular to this kind of item; implementations end with bindCommonViews.
   */
  protected abstract void bindItem(ViewHolder holder, ProductItem item);

  /**
   * Builds or recycles a product row; the holder is cached in the row tag.
   */
  @Override
  public final View createView(final LayoutInflater inflater, final int childPos, View row, final ViewGroup parent,
                               final ShoppingListSection section)
  {
    ViewHolder holder;
    // A null row means there is nothing to recycle. A recycled row must have been built here,
    // since its tag is cast to ViewHolder.
    if (row == null)
    {
      holder = new ViewHolder();
      row = inflater.inflate(R.layout.p2g_shopping_list_product_row, parent, false);

      holder.image = (ImageView) row.findViewById(R.id.shoppingListRow_image);
      holder.nameText = (TextView) row.findViewById(R.id.shoppingListRow_name);
      holder.quantityText = (TextView) row.findViewById(R.id.shoppingListRow_quantity);
      holder.priceText = (TextView) row.findViewById(R.id.shoppingListRow_price);
      holder.infoText = (TextView) row.findViewById(R.id.shoppingListRow_info);
      holder.circularIndicator = row.findViewById(R.id.shoppingListRow_circularIndicator);
      holder.previewIndicator = row.findViewById(R.id.shoppingListRow_previewIndicator);
      holder.washOut = row.findViewById(R.id.shoppingListRow_washOut);
      // toggle is declared on ShoppingListViewHolder, which ViewHolder extends.
      holder.toggle = (ToggleButton) row.findViewById(R.id.shoppingListRow_checkOnOff);

      row.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) row.getTag();
    }

    // Kept for the toggle listener that bindCommonViews sets.
    this.section = section;
    bindItem(holder, item);

    // The listener is replaced on every bind so that a recycled row reports this item, not the one
    // it last showed.
    row.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        delegate.onItemClicked(item);
      }
    });
    row.setBackgroundResource(R.drawable.generic_list_selector_background);

    return row;
  }

  /**
   * These setters touch only the holder passed in, so a subclass may call them from bindItem on
   * any recycled row.
   */
  protected final void setPriceVisibility(final ViewHolder holder, final int visibility)
  {
    holder.priceText.setVisibility(visibility);
  }

  protected final void setInfoVisibility(final ViewHolder holder, final int visibility)
  {
    holder.infoText.setVisibility(visibility);
  }

  /**
   * The first value is for the circular indicator, the second for the preview indicator.
   */
  protected final void setIndicatorsVisibility(final int circularVisibility, final int previewVisibility,
                                               final ViewHolder holder)
  {
    holder.circularIndicator.setVisibility(circularVisibility);
    holder.previewIndicator.setVisibility(previewVisibility);
  }

  /**
   * Shows the info line with the two parts separated by a space; a blank part is left out. For
   * example, page "3" and "On sale until 05/31" give "3 On sale until 05/31".
   */
  protected final void setInfoText(final String first, final String second, final ViewHolder holder)
  {
    // If both parts are blank the text becomes empty but the line is still made visible.
    StringBuilder text = new StringBuilder();
    if (!DataUtils.isBlank(first))
    {
      text.append(first);
    }
    if (!DataUtils.isBlank(second))
    {
      if (text.length() > 0)
      {
        text.append(" ");
      }
      text.append(second);
    }
    holder.infoText.setText(text.toString());
    holder.infoText.setVisibility(View.VISIBLE);
  }

  /**
   * Binds the name, quantity, thumbnail and check-off state. A checked-off item (not visible)
   * shows the toggle checked and the wash-out overlay.
   */
  protected final void bindCommonViews(final ProductItem item, final ViewHolder holder)
  {
    holder.nameText.setText(item.getName());
    // The quantity is placed into the localized label's format, so the label must hold a
    // placeholder matching the type of item.quantity.
    holder.quantityText.setText(String.format(activity.getString(R.string.shopping_list_qty_label), item.quantity));

    // The placeholder is set first so a recycled row never keeps the previous item's image. The
    // thumbnail URL is held in unit.
    Picasso.with(activity).cancelRequest(holder.image);
    holder.image.setImageResource(R.drawable.branded_image_coming_soon);
    if (!DataUtils.isBlank(item.unit))
    {
      Picasso.with(activity)
             .load(item.unit)
             .placeholder(R.drawable.branded_image_coming_soon)
             .error(R.drawable.branded_image_coming_soon)
             .into(holder.image, null);
    }

    // The toggle is checked exactly when the item is not visible, and the wash-out follows the
    // same flag.
    holder.toggle.setChecked(!item.isVisible());
    holder.toggle.setBackgroundResource(R.drawable.brandable_checkmark_selector);
    holder.washOut.setVisibility(item.isVisible() ? View.GONE : View.VISIBLE);

    // The section is copied now, so a later createView that changes the field does not alter what
    // this row's toggle reports.
    final ShoppingListSection itemSection = this.section;
    holder.toggle.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The holder is passed along so the delegate can update this row's views after handling
        // the action.
        delegate.onItemAction(holder, itemSection, item);
      }
    });
  }

  public static class ViewHolder extends ShoppingListViewHolder
  {
    public ImageView image;
    public TextView nameText;
    public TextView quantityText;
    public TextView priceText;
    public TextView infoText;
    public View circularIndicator;
    public View previewIndicator;
    public View washOut;
  }
}
