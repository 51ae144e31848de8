/*
 * Shows a receipt's purchased items as an expandable list grouped by category, with controls to
 * add each item to the shopping list or change its quantity. The constructor fixes the group order
 * and copies current shopping list quantities into the receipt items. getChildView then binds one
 * item row and wires its buttons to the row's QuantityHandlerView. After an increase, and at the
 * end of each quantity animation, the new quantity is copied to every item of the same name in
 * that category. notifyDataSetChanged then redraws those rows.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.QuantityHandlerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptDetailsAdapter extends BaseExpandableListAdapter {
    /**
     * Category names in the order the map's key set returned them at construction. Group positions
     * index into this list, so keys added to the map later never appear as groups.
     */
    private ArrayList<String> categories;
    private Context context;
    /**
     * Receipt items per category; this is where each group's children are read from and where
     * quantity changes are copied across.
     */
    Map<String, List<ReceiptItem>> itemsByCategory;
    
    public ReceiptDetailsAdapter(final Context context, final Map<String, List<ReceiptItem>> itemsByCategory) {
        this.itemsByCategory = itemsByCategory;
        this.context = context;
        this.categories = new ArrayList<String>();
        for (final String current : itemsByCategory.keySet()) {
            this.categories.add(current);
            // Each item found on the shopping list takes that list's quantity; items for which
            // loadProductItem returns null keep their receipt quantity.
            for (final ProductItem item : itemsByCategory.get(current)) {
                ShoppingListManager.getInstance();
                final ProductItem loaded_item = ShoppingListManager.loadProductItem(item);
                if (loaded_item != null) {
                    item.quantity = loaded_item.quantity;
                }
            }
        }
    }
    
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return this.itemsByCategory.get(this.categories.get(groupPosition)).get(childPosition);
    }
    
    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Child ids are plain positions within the group, which is why hasStableIds returns false.
        return childPosition;
    }
    
    @Override
    public View getChildView(int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
        final ReceiptItem item = (ReceiptItem)this.getChild(groupPosition, childPosition);
        final String category = this.categories.get(groupPosition);
        View view = convertView;
        // Views are looked up on every bind because no holder is stored. A recycled view gets
        // fresh listeners below, and these capture this item and category.
        if (convertView == null) {
            view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.p2g_receipt_item, parent, false);
        }
        final View separator = view.findViewById(R.id.receipt_item_separator);
        final TextView name = (TextView)view.findViewById(R.id.receipt_item_name_textView);
        final TextView quantity = (TextView)view.findViewById(R.id.receipt_item_quantity_textView);
        final TextView price = (TextView)view.findViewById(R.id.receiptsDetails_itemPrice_textView);
        final TextView savings = (TextView)view.findViewById(R.id.receiptsDetails_itemSavings_textView);
        final TextView total = (TextView)view.findViewById(R.id.receiptsDetails_itemTotal_textView);
        final ImageButton decrease = (ImageButton)view.findViewById(R.id.receiptsDetails_decreaseQuantity_button);
        final ImageButton increase = (ImageButton)view.findViewById(R.id.receiptsDetails_increaseQuantity_button);
        final Button quantityButton = (Button)view.findViewById(R.id.receipt_details_qty_button);
        final Button addToList = (Button)view.findViewById(R.id.receiptsDetails_addToList_button);
        final QuantityHandlerView quantityHandlerView = (QuantityHandlerView)view.findViewById(R.id.receiptRow_buttons);
        // A fresh ProductListViewHolder is built on every bind to pass this row's four buttons to
        // the quantity handler calls below.
        final ProductListViewHolder holder = new ProductListViewHolder();
        holder.addToListButton = addToList;
        holder.quantityButton = quantityButton;
        holder.decreaseButton = decrease;
        holder.increaseButton = increase;
        // A nonzero quantity collapses the add button to width 0 and shows the count on the
        // quantity button; zero gives the add button its full dimension width.
        if (item.quantity != 0) {
            holder.setAddButtonWidth(0);
            quantityButton.setText(Integer.toString(item.quantity));
        }
        else {
            holder.setAddButtonWidth(this.context.getResources().getDimensionPixelSize(R.dimen.product_details_add_to_list_width));
        }
        // Buttons are disabled while a quantity animation runs. They are re-enabled when it ends,
        // and at that point the quantity is synced to same-named items and the list is redrawn.
        quantityHandlerView.getQuantityHandler().animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                holder.setButtonsEnabled(true);
                // Copy the new quantity to every item of the category with the same name
                List<ReceiptItem> items = ReceiptDetailsAdapter.this.itemsByCategory.get(category);
                // Matching is by name, so duplicate lines for one product on the receipt all show
                // the same quantity; item ids are not compared.
                for (final ReceiptItem current : items) {
                    if (current.getName().equals(item.getName())) {
                        current.quantity = item.quantity;
                    }
                }
                ReceiptDetailsAdapter.this.notifyDataSetChanged();
            }
            
            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
            
            @Override
            public void onAnimationStart(final Animation animation) {
                holder.setButtonsEnabled(false);
            }
        };
        addToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Logs the add-to-list tap as an analytics event; the map is an anonymous HashMap
                // subclass filled in its instance initializer.
                Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
                    {
                        put("KeyEventCategory", "Receipt Detail");
                        put("KeyEventAction", "Add to List");
                        put("KeyEventLabel", "");
                        put("KeyEventValue", -1);
                    }
                });
                quantityHandlerView.getQuantityHandler().addItem(item, item.getCategoryId(), holder);
            }
        });
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the increase handler, this one copies nothing to same-named items; only
                // the animation-end listener does that.
                quantityHandlerView.getQuantityHandler().changeQuantity(item, item.description, false, null, holder, "");
            }
        });
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The copy to same-named items runs right after incrementQuantity returns, so it
                // uses whatever quantity the item holds at that moment.
                quantityHandlerView.getQuantityHandler().incrementQuantity(item, holder, false, "");
                List<ReceiptItem> items = ReceiptDetailsAdapter.this.itemsByCategory.get(category);
                for (final ReceiptItem current : items) {
                    if (current.getName().equals(item.getName())) {
                        current.quantity = item.quantity;
                    }
                }
                ReceiptDetailsAdapter.this.notifyDataSetChanged();
            }
        });
        name.setText(item.getName());
        quantity.setText(this.context.getString(R.string.receiptDetails_item_quantity, item.quantity));
        // An exact comparison with 0.0 decides the case. An item with no savings hides the price,
        // savings and separator with GONE (8), leaving only the total. Otherwise all three are
        // made visible again, since a recycled row may have hidden them.
        if (item.amountSaved == 0.0) {
            price.setVisibility(8);
            savings.setVisibility(8);
            separator.setVisibility(8);
        }
        else {
            price.setVisibility(View.VISIBLE);
            savings.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            price.setText(item.regularPriceFormatted);
            // The minus sign is added here, so a formatted saving of $0.50 reads -$0.50.
            savings.setText("-" + item.amountSavedFormatted);
        }
        total.setText(item.purchasedPriceFormatted);
        return view;
    }
    
    @Override
    public int getChildrenCount(final int groupPosition) {
        return this.itemsByCategory.get(this.categories.get(groupPosition)).size();
    }
    
    @Override
    public Object getGroup(final int groupPosition) {
        return this.categories.get(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return this.categories.size();
    }
    
    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, final View convertView, final ViewGroup parent) {
        final String category = this.categories.get(groupPosition);
        View view = convertView;
        if (convertView == null) {
            view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.p2g_receipt_details_category_row, parent, false);
        }
        ((TextView)view.findViewById(R.id.receipt_details_category_textView)).setText(category);
        return view;
    }
    
    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the data changes, so they are reported as not
        // stable.
        return false;
    }
    
    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Rows themselves are not selectable; taps act through the buttons bound in getChildView.
        return false;
    }
}
