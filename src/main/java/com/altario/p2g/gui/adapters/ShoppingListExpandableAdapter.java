/*
 * Feeds an ExpandableListView from a list of ShoppingListSection objects. Each section becomes a
 * group shown as a header row with its title, and each ShoppingListItem in the section becomes a
 * child row. getChildView picks a row class by the item's source type, builds a fresh instance on
 * each call and lets it fill or reuse convertView, passing the shared delegate so row actions
 * reach the caller. The sections list is held by reference and the adapter does not watch it, so
 * callers that change it, for example through addItemSorted, must notify the adapter themselves.
 */
package com.altario.p2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.ShoppingListManager$9;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.misc.ShoppingListCircularItemView;
import com.altario.p2g.gui.misc.ShoppingListCouponView;
import com.altario.p2g.gui.misc.ShoppingListIngredientView;
import com.altario.p2g.gui.misc.ShoppingListPointsView;
import com.altario.p2g.gui.misc.ShoppingListProductView;
import com.altario.p2g.gui.misc.ShoppingListRewardsView;
import com.altario.p2g.gui.misc.ShoppingListViewHolder;
import com.altario.util.DataUtils;

import java.util.Collections;
import java.util.List;

public class ShoppingListExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflating and passed to the row classes; rows of types 1, 2 and 3 cast it to
     * Activity, so it must be one when such items are present.
     */
    public Context context;

    /**
     * Public and shared by reference with the caller; every count and row lookup reads it
     * directly.
     */
    public List<ShoppingListSection> sections;

    /**
     * Handed to every child row so clicks and item actions go back to whoever owns the adapter.
     */
    private ShoppingListItemDelegate delegate;

    private LayoutInflater inflater;

    public ShoppingListExpandableAdapter(Context context, ShoppingListItemDelegate delegate, List<ShoppingListSection> sections){
        this.context = context;
        this.delegate = delegate;
        this.sections = sections;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends the item, then re-sorts the whole list with a ShoppingListManager$9 comparator built
     * from the manager singleton, so the section stays ordered without searching for an insert
     * point. The sort happens in place, so the assignment at the end only stores the same
     * reference again.
     */
    public static void addItemSorted(ShoppingListSection section, ShoppingListItem item) {
        List<ShoppingListItem> items = section.items;
        items.add(item);
        ShoppingListManager manager = ShoppingListManager.getInstance();
        Collections.sort(items, new ShoppingListManager$9(manager));
        section.items = items;
    }

    /**
     * A null holder is skipped; otherwise the row's toggle stops taking input.
     */
    public static void disableHolder(ShoppingListViewHolder holder) {
        if (holder != null) {
            holder.toggle.setEnabled(false);
        }
    }

    /**
     * Counterpart of disableHolder that also ignores a null holder.
     */
    public static void enableHolder(ShoppingListViewHolder holder) {
        if (holder != null) {
            holder.toggle.setEnabled(true);
        }
    }

    @Override
    public int getGroupCount() {
        // Returns 0 instead of a size when DataUtils.isNotEmpty rejects the list, so no groups
        // show before sections arrive.
        return DataUtils.isNotEmpty(sections) ? sections.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same guard as getGroupCount; the group index itself is not range-checked here.
        return DataUtils.isNotEmpty(sections) ? sections.get(groupPosition).items.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new holder is made on each call but is kept only when a header is inflated. For a
        // recycled view, the holder stored in its tag replaces it, so the title lookup runs once
        // per header view.
        ShoppingListExpandableAdapter.ViewHolder holder = new ShoppingListExpandableAdapter.ViewHolder();
        holder.position = groupPosition;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_list_section_header, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.list_header_title);

            convertView.setTag(holder);
        } else
            holder = (ShoppingListExpandableAdapter.ViewHolder) convertView.getTag();

        holder.title.setText(sections.get(groupPosition).title);
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Seven child layouts, matching types 0 to 6 in getChildView. The list view needs every
        // value from getChildType to lie in that range so that recycled views go only to rows of
        // the same type.
        return 7;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The item's own source type drives both view recycling and the switch in getChildView.
        return sections.get(groupPosition).items.get(childPosition).getSourceType();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The type decides which row class builds the view, and convertView comes from a recycled
        // row of that same type.
        int childType = getChildType(groupPosition, childPosition);
        ShoppingListItem item = sections.get(groupPosition).items.get(childPosition);
        ShoppingListSection section = sections.get(groupPosition);

        View view;

        switch (childType) {
            case 0: //coupon
                ShoppingListCouponView couponView = new ShoppingListCouponView(context, delegate, (Coupon)item);
                view = couponView.createView(inflater, childPosition, convertView, parent, section);
                break;
            // Types 1 and 2 both render through ShoppingListCircularItemView.
            case 1:
                ShoppingListCircularItemView recipeView = new ShoppingListCircularItemView((Activity)context, delegate, (CircularItem) item);
                view = recipeView.createView(inflater, childPosition, convertView, parent, section);
                break;
            case 2:
                ShoppingListCircularItemView recipeIngredientView = new ShoppingListCircularItemView((Activity)context, delegate, (CircularItem)item);
                view = recipeIngredientView.createView(inflater, childPosition, convertView, parent, section);
                break;
            case 3: // product
                ShoppingListProductView productView = new ShoppingListProductView((Activity)context, delegate, (ProductItem)item);
                view = productView.createView(inflater, childPosition, convertView, parent, section);
                break;
            case 4: // ingredient
                ShoppingListIngredientView ingredientView = new ShoppingListIngredientView(context, delegate, (CircularItem)item);
                view = ingredientView.createView(inflater, childPosition, convertView, parent, section);
                break;
            // Rewards and points (type 6) both cast the item to Reward but use different row
            // classes.
            case 5: // rewards
                Reward rewards = (Reward)item;
                ShoppingListRewardsView rewardsview = new ShoppingListRewardsView(delegate, rewards);
                view = rewardsview.createView(inflater, childPosition, convertView, parent, section);
                break;
            case 6: // points
                Reward points = (Reward)item;
                ShoppingListPointsView pointsView = new ShoppingListPointsView(context, delegate, points);
                view = pointsView.createView(inflater, childPosition, convertView, parent, section);
                break;
            // Any other type gets a bare product row layout with no data bound.
            default:
                view = inflater.inflate(R.layout.p2g_shopping_list_product_row, parent, false);
                break;
        }

        return view;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    @Override
    public int getGroupTypeCount() {
        return super.getGroupTypeCount();
    }

    //ViewHolder
    protected class ViewHolder {
        protected TextView title;

        protected int position;
    }

}
