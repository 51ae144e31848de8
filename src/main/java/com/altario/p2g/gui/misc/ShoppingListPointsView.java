/*
 * Builds and binds a shopping list row for a reward's points: the total of all point entries, the
 * first entry's points and expiry date, and an image loaded from the reward's sku. A recycled row
 * is reused through the holder stored in its tag. Each bind recomputes the total from the reward's
 * list. Taps on the row are passed to the delegate with the reward.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.squareup.picasso.Picasso;

public class ShoppingListPointsView implements ShoppingListItemView
{


  Reward reward;
  ShoppingListItemDelegate delegate;
  private Context context;

  public ShoppingListPointsView(Context context, ShoppingListItemDelegate delegate, Reward reward)
  {
    this.context = context;
    this.reward = reward;
    this.delegate = delegate;
  }

  @Override
  public final View createView(LayoutInflater inflater, int position, View row, ViewGroup parent,
                               final ShoppingListSection section)
  {
    ViewHolder holder;

    if (row == null)
    {
      holder = new ViewHolder();
      row = inflater.inflate(R.layout.p2g_shopping_list_points_row, parent, false);

      holder.image = row.findViewById(R.id.reward_points_row_image);
      holder.amount = row.findViewById(R.id.reward_points_row_amount);
      holder.expiration = row.findViewById(R.id.reward_points_row_expiration);

      row.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) row.getTag();
    }

    // Starts at 0, so an empty pointValues list still shows a total of 0.
    double total = 0;

    // Sums the points of every entry. Example: points 10 and 2.5 give a total of 12.5.
    for (int i = 0; i < reward.pointValues.size(); ++i)
    {
      total += Double.valueOf(reward.pointValues.get(i).points);
    }

    // The total is formatted by DisplayUtils and placed into the total-points resource pattern.
    holder.amount.setText(String.format(context.getString(R.string.productCell_rewardsPoints_totalText),
                                        DisplayUtils.formatNumber(total)));
    // The expiry line shows the first entry; an empty pointValues list leaves it blank.
    if (reward.pointValues.isEmpty())
    {
      holder.expiration.setText("");
    }
    else
    {
      // The first entry's points are formatted the same way as the total, next to its date in
      // MM/dd/yy form.
      holder.expiration.setText(String.format(context.getString(R.string.productCell_rewardsPoints_expirationText),
                                              DisplayUtils.formatNumber(Double.valueOf(reward.pointValues
                                                .get(0).points).doubleValue()),
                                              DateFormatUtils.formatDateWithPattern(reward.pointValues.get(0).date, "MM/dd/yy", null)));
    }

    // The sku is used as the image location; the placeholder shows while loading and the same
    // drawable is shown if the load fails.
    Picasso.with(context)
           .load(reward.sku)
           .placeholder(R.drawable.branded_image_coming_soon)
           .error(R.drawable.branded_image_coming_soon)
           .into(holder.image, null);

    row.setBackgroundResource(R.drawable.generic_rewards_row_background);
    // The listener is set on every bind so the delegate receives the reward now shown, not the one
    // the row was created for.
    row.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view)
      {
        delegate.onItemClicked(reward);
      }
    });

    return row;
  }

  /**
   * Unlike the coupon and ingredient holders, this one does not extend ShoppingListViewHolder, so
   * it has no toggle.
   */
  private class ViewHolder
  {
    ImageView image;
    TextView amount;
    TextView expiration;
  }

}
