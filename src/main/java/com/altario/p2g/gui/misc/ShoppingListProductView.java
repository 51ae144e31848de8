package com.altario.p2g.gui.misc;

import android.app.Activity;
import android.view.View;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.util.DataUtils;

/**
 * Extension of the BaseProductView.  Displays a featured product item
 */
public class ShoppingListProductView extends ShoppingListBaseProductItemView
{


  /**
   * Creates a new item product.
   *
   * @param activity the activity containing this view
   * @param delegate the container that manages this item view
   * @param item the product item
   */
  public ShoppingListProductView(final Activity activity, final ShoppingListItemDelegate delegate,
                       final ProductItem item)
  {
    super(activity, delegate, item);
  }


  /**
   * Binds a featured product row: brand as info text, a price when present, and no indicators.
   */
  @Override
  protected final void bindItem(final ViewHolder holder, final ProductItem item)
  {
    //Product Specific sub-bindings
    if (!DataUtils.isBlank(item.brand))
    {//Only add if the brand has a value
      holder.infoText.setTextColor(activity.getResources().getColor(R.color.black));
      setInfoVisibility(holder, View.VISIBLE);
      setInfoText(item.brand, null, holder);
    }
    else
    {
      setInfoVisibility(holder, View.GONE);
    }

    // The item is cast to FeaturedProduct, so only that type may be passed to this view.
    String productPrice = ((FeaturedProduct) item).description2;

    if (!DataUtils.isBlank(productPrice))
    {
      holder.priceText.setText(productPrice);
      setPriceVisibility(holder, View.VISIBLE);
    }
    else
    {
      setPriceVisibility(holder, View.GONE);
    }

    // Product rows never show circular indicators.
    setIndicatorsVisibility(View.GONE, View.GONE, holder);

    bindCommonViews(item, holder);

  }

}
