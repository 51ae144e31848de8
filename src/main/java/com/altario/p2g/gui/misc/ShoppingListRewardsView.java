/*
 * Binds a shopping list row showing a reward's name and an image, reusing a recycled row through
 * the holder stored in its tag. The image depends on the reward's status: a remote load from the
 * sku for most statuses, or a fixed points icon. Row taps go to the delegate's onItemClicked with
 * the reward.
 */
package com.altario.p2g.gui.misc;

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
import com.squareup.picasso.Picasso;

public class ShoppingListRewardsView implements ShoppingListItemView
{

  Reward reward;
  ShoppingListItemDelegate delegate;

  public ShoppingListRewardsView(ShoppingListItemDelegate delegate, Reward reward)
  {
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
      row = inflater.inflate(R.layout.p2g_shopping_list_rewards_row, parent, false);

      holder.image = (ImageView) row.findViewById(R.id.reward_balances_row_image);
      holder.name = (TextView) row.findViewById(R.id.reward_balances_row_name);

      row.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) row.getTag();
    }

    holder.name.setText(reward.getName());

    // Rewards with status 2 show the points icon instead of a remote image
    if (reward.status != 2)
    {
      // The placeholder is set before the load so a recycled row does not show the previous
      // reward's image while the sku loads; a failed load falls back to the same drawable.
      holder.image.setImageResource(R.drawable.branded_image_coming_soon);

      Picasso.with(holder.image.getContext())
                       .load(reward.sku)
                       .error(R.drawable.branded_image_coming_soon)
                       .into(holder.image, null);
    }
    else
    {
      // No remote load in this branch, so the points icon is set once an earlier load is cancelled.
      Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
      holder.image.setImageResource(R.drawable.brandable_icon_main_your_points);
    }

    // Background and click listener are reset on every bind, so the delegate always gets the
    // reward this row now shows.
    row.setBackgroundResource(R.drawable.generic_rewards_row_background);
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
   * Holds only the image and name views, with no toggle field.
   */
  private class ViewHolder
  {
    ImageView image;
    TextView name;
  }

}
