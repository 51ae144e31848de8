/*
 * Builds and binds the shopping list row for a single coupon, reusing a recycled row through the
 * holder stored in its tag. Each bind writes the offer code, note and formatted expiration, resets
 * the image to a placeholder and starts a Picasso load only when an image URL exists. Taps on the
 * row are passed to the delegate with this coupon.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

/**
 * This class represents a coupon within the shopping list
 */
public class ShoppingListCouponView implements ShoppingListItemView
{

  ShoppingListItemDelegate delegate;
  private Context context;
  Coupon coupon;

  public ShoppingListCouponView(Context context, ShoppingListItemDelegate delegate, Coupon coupon)
  {
    this.delegate = delegate;
    this.coupon = coupon;
    this.context = context;
  }

  @Override
  public final View createView(LayoutInflater inflater, int position, View row, ViewGroup parent,
                               final ShoppingListSection section)
  {
    ViewHolder holder;

    // A new row is inflated and its holder built once; the toggle inherited from
    // ShoppingListViewHolder is hidden at that point, so recycled rows keep it hidden.
    if (row == null)
    {
      holder = new ViewHolder();
      row = inflater.inflate(R.layout.p2g_shopping_list_coupon_row, parent, false);

      holder.image = row.findViewById(R.id.couponRow_couponImage);
      holder.amount = row.findViewById(R.id.couponRow_couponAmount);
      holder.description = row.findViewById(R.id.couponRow_couponDescription);
      holder.expiration = row.findViewById(R.id.couponRow_couponExpiration);
      holder.toggle = row.findViewById(R.id.couponRow_checkOnOff);

      holder.toggle.setVisibility(View.GONE);

      row.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) row.getTag();
    }

    holder.amount.setText(coupon.offerCode);
    holder.description.setText(coupon.getNote());
    // Expiration shows the label, a space and the date in MM/dd/yy form.
    holder.expiration.setText(context.getString(R.string.couponsScreen_expiration_text) + " " + DateFormatUtils
                                .formatDateWithPattern(coupon.expirationDate, "MM/dd/yy", null));
    // Cancelling first stops a load started for the coupon this recycled row showed before from
    // landing on the image after it is rebound.
    Picasso.with(context).cancelRequest(holder.image);
    // The placeholder is set directly so a coupon with a blank image URL does not keep the
    // previous coupon's picture.
    holder.image.setImageResource(R.drawable.branded_image_coming_soon);
    if (!DataUtils.isBlank(coupon.imageUrl))
    {
      Picasso.with(context)
             .load(coupon.imageUrl)
             .placeholder(R.drawable.branded_image_coming_soon)
             .error(R.drawable.branded_image_coming_soon)
             .into(holder.image, null);
    }

    // The listener is replaced on every bind so the delegate receives the coupon now shown, not
    // the one the row was first created for.
    row.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view)
      {
        delegate.onItemClicked(coupon);
      }
    });

    return row;
  }


  /**
   * Adds the coupon fields to the toggle from ShoppingListViewHolder.
   */
  private class ViewHolder extends ShoppingListViewHolder
  {
    ImageView image;
    TextView amount;
    TextView description;
    TextView expiration;
  }
}
