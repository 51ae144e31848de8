/*
 * Binds a shopping list row for a circular item, hiding the price and choosing the info text and
 * indicators from the item's state. Items whose source is neither ShoppingApp nor CustomerDefined
 * are treated as CircularItem and go through an ordered chain of checks: current in the circular,
 * missing page and product data, on sale, otherwise expired. The chosen branch sets text colour,
 * indicator visibility and info text. The base class's bindCommonViews then fills in the rest of
 * the row.
 */
package com.altario.p2g.gui.misc;

import android.app.Activity;
import android.view.View;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.util.DataUtils;

/**
 * Shopping list row for an item that comes from a circular.
 */
public class ShoppingListCircularItemView  extends ShoppingListBaseProductItemView
{
  /**
   * Creates a new item Circular.
   *
   * @param activity the activity containing this view
   * @param delegate the container that manages this item view
   * @param item the product item
   */
  public ShoppingListCircularItemView(final Activity activity, final ShoppingListItemDelegate delegate,
                                      final ProductItem item)
  {
    super(activity, delegate, item);
  }

  @Override
  protected final void bindItem(final ShoppingListBaseProductItemView.ViewHolder holder, final ProductItem item)
  {
    //circular specific sub-bindings
    if (holder.priceText.getVisibility() == View.VISIBLE)
    {
      setPriceVisibility(holder, View.GONE);
    }
    // Info is hidden first; of the branches below only the expired one sets it visible again
    // directly.
    setInfoVisibility(holder, View.GONE);

    //Shopping app and custom items get their indicators hidden
    if (!item.getSource().equalsIgnoreCase("ShoppingApp")
          && !item.getSource().equalsIgnoreCase("CustomerDefined"))
    {
      // The source must be non-null because equalsIgnoreCase is called on it, and any other source
      // is cast to CircularItem. The checks run in order, so a current item shows its page and
      // date even when it has a blank page number or product id 0.
      if (SpecialsListManager.getInstance().isItemCurrent((CircularItem) item))
      {
        holder.infoText.setTextColor(activity.getResources().getColor(R.color.red));
        setIndicatorsVisibility(View.VISIBLE, View.VISIBLE, holder);
        setInfoText(((CircularItem) item).pageNumber,
                    activity.getString(R.string.circular_pageView_raw_preview_item_date,
                                       ((CircularItem) item).formattedDate), holder);
      }
      else if (DataUtils.isBlank(((CircularItem) item).pageNumber) && item.getProductId() == 0L)
      {//No page or circular information available
        // Reached only when the item is not current, has a blank page number and has product id 0;
        // the no-product message replaces any page information.
        setIndicatorsVisibility(View.VISIBLE, View.INVISIBLE, holder);
        setInfoText(null, activity.getString(R.string.productDetail_noProductInStore_message), holder);
      }
      else if (SpecialsListManager.getInstance().isItemOnSale((CircularItem) item))
      {
        // The on-sale message is formatted with both the item's formatted date and its image URL.
        holder.infoText.setTextColor(activity.getResources().getColor(R.color.red));
        setIndicatorsVisibility(View.VISIBLE, View.INVISIBLE, holder);
        setInfoText(((CircularItem) item).pageNumber,
                    activity.getString(R.string.circular_pageView_raw_price_validation,
                                       ((CircularItem) item).formattedDate, ((CircularItem) item).imageUrl), holder);
      }
      else
      {
        // Expired offers are greyed out, and both indicators become INVISIBLE, which keeps their
        // space in the layout unlike GONE.
        holder.infoText.setTextColor(activity.getResources().getColor(R.color.light_gray));
        setInfoVisibility(holder, View.VISIBLE);
        setInfoText(activity.getString(R.string.retailerConfig_expiredOfferMessage), null, holder);
        setIndicatorsVisibility(View.INVISIBLE, View.INVISIBLE, holder);
      }
    }
    else
    {//Shopping app items
      setIndicatorsVisibility(View.INVISIBLE, View.INVISIBLE, holder);
    }
    // Runs after every branch, once the circular-specific bindings are done.
    bindCommonViews(item, holder);
  }
}
