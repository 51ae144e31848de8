package com.altario.p2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.QuantityHandlerView;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Base adapter for product rows. Subclasses supply the row view, the price-validity visibility and
 * the item details. Each row keeps a ProductListViewHolder as its tag, and the scroll callbacks do
 * nothing.
 */
public abstract class BaseProductListArrayAdapter<T> extends ArrayAdapter<T> implements AbsListView.OnScrollListener {
    	/*
	 * 	Listeners
	 */
    protected ProductRowDelegate delegate;
    /**
     * This is the same list reference handed to the superclass constructor, so both read the same
     * elements.
     */
    protected List<T> items;
    protected LayoutInflater inflater;
    protected String sectionTitle;

    /*
     * Constructor
     */
    public BaseProductListArrayAdapter(Activity activity, List<T> list, ProductRowDelegate delegate){
        super(activity, R.layout.p2g_product_row, list);
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.delegate=delegate;
        items = list;
    }

    /**
     * Maps a list position to the index handed to the delegate by the row click listener. The base
     * mapping is the identity.
     */
    protected int getAdjustedPosition(int position) {
        return position;
    }

    abstract View createView(ViewGroup parent, int position);

    // Inflates just the row, without binding any of the data to it
    // Also, keeps a reference to each of the UI views that will need to be updated
    // once we have the data
    protected View inflateRow(ViewGroup parent, ProductListViewHolder holder, int position) {

        // The view returned by createView must contain every id looked up below. Otherwise the
        // holder field is null and bindRow throws on it.
        View row = createView(parent,position);

        // save references to the important views in this cell
        holder.imageView = (ImageView) row.findViewById(R.id.productRow_productImage);
        holder.nameText = (TextView) row.findViewById(R.id.productRow_productName);
        holder.addToListButton = (Button) row.findViewById(R.id.productRow_add_to_list_button);
        holder.sizeText = (TextView) row.findViewById(R.id.productRow_productPrice);
        holder.decreaseButton = (ImageButton) row.findViewById(R.id.productRow_minus_button);
        holder.increaseButton = (ImageButton) row.findViewById(R.id.productRow_plus_button);
        holder.quantityButton = (Button) row.findViewById(R.id.productRow_qty_button);
        holder.unitPriceText = (TextView) row.findViewById(R.id.productRow_preview_label);
        holder.badgeImage = (ImageView) row.findViewById(R.id.productRow_label_shadow);
        holder.priceText = (TextView) row.findViewById(R.id.productRow_description);
        holder.quantityHandlerView = (QuantityHandlerView) row.findViewById(R.id.productRow_buttons);
        holder.salePriceText = (TextView) row.findViewById(R.id.productRow_price_validity);
        holder.brandText = (TextView) row.findViewById(R.id.productRow_brandName);

        return row;
    }

    // Put the data from the model onto the view
    protected View bindRow(ProductListViewHolder holder, View convertView, int position) {

        // extract the item from the model
        if(!items.isEmpty()) {
            // This cast requires every element reaching bindRow to be a ProductItem. The isEmpty
            // check guards only an empty list, not the range of position.
            final ProductItem item = (ProductItem) items.get(position);
            // populate the views with the data from the model
            holder.nameText.setText(item.getName());

            holder.position = position;

            // resolve the section title for this item
            if(item.getSource().equals("Recipe")){
                // Recipe items share one title from resources; all others are looked up by section
                // id. sectionTitle is a single field, so it holds the title of the last row bound.
                sectionTitle = DataUtils.getAppContext().getResources().getString(R.string.shoppingList_recipeIngredientsSection);
            }else{
                sectionTitle = ShoppingListManager.getInstance().getSectionName(item.getCategoryId());
            }

            bindItemDetails(holder, item);

            // Resetting to the default image first keeps a recycled row from showing the previous
            // item's picture when item.size is blank.
            Picasso.with(getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.branded_image_coming_soon);
            if( !DataUtils.isBlank(item.size)) {
                Picasso.with(getContext()).load(item.size)
                        .placeholder(R.drawable.branded_image_coming_soon)
                        .error(R.drawable.branded_image_coming_soon)
                        .into(holder.imageView, null);
            }

            // Check the product type and adapt the view accordingly
            boolean isText = false;

            // Type 4 and type 3 rows are text-only: buttons, size and validity are hidden and the
            // description is shown. getPosition holds the item type.
            if (item.getPosition().intValue() == 4 || isSpecialType(item))
                isText = true;

            // The two values are always opposites, so exactly one group of views is visible.
            int isTextView = (isText? View.VISIBLE : View.GONE);
            int isNotTextView = (isText? View.GONE: View.VISIBLE);

            holder.addToListButton.setVisibility(isNotTextView);
            holder.sizeText.setVisibility(isNotTextView);
            holder.decreaseButton.setVisibility(isNotTextView);
            holder.increaseButton.setVisibility(isNotTextView);
            holder.quantityButton.setVisibility(isNotTextView);
            holder.priceText.setVisibility(isTextView);
            // The description text is set only when it is shown. A hidden priceText keeps whatever
            // text it had before.
            if(isTextView == View.VISIBLE)
                holder.priceText.setText(item.getNote());
            // Receives View.VISIBLE or View.GONE, not a resource id.
            setPriceValidityVisibility(holder, isNotTextView);

            // Bind the quantity controls
            holder.quantityHandlerView.getQuantityHandler().restoreQuantity(item, holder);

            // Highlight the item matching the manager's circular item
            if (item == SpecialsListManager.getInstance().circularItem) {
                // This is an identity comparison, not equals. The background is set in both
                // branches because rows are recycled.
                convertView.setBackgroundResource(R.drawable.generic_large_stroke_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.generic_list_selector_background);
            }

            // add to list button on click
            holder.addToListButton.setOnClickListener(new BaseProductListArrayAdapter$OnAddClickListener(this, holder.position, holder, item));
            holder.increaseButton.setOnClickListener(new BaseProductListArrayAdapter$OnUpdateDeleteClickListener(this, holder.position, holder, item));
            holder.decreaseButton.setOnClickListener(new BaseProductListArrayAdapter$OnUpdateDeleteClickListener(this, holder.position, holder, item));

            // row click is forwarded to the delegate
            convertView.setOnClickListener(new BaseProductListArrayAdapter$OnItemClickListener(this, holder.position, item));
        }
        return convertView;
    }

    abstract void setPriceValidityVisibility(ProductListViewHolder holder, int resId);

    abstract void bindItemDetails(ProductListViewHolder holder, ProductItem item);

    /**
     * The boxed item type is compared with an int, so it unboxes.
     */
    private static boolean isSpecialType(ProductItem item) {
        return item.getPosition() == 3;
    }

    // Subclasses may force a new view for some positions
    protected boolean needsNewView(View convertView, int position) {
        // By default, any non-null recycled view is reused.
        return convertView == null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ProductListViewHolder holder;

        if(needsNewView(convertView, position)) {
            // inflate the row
            holder = new ProductListViewHolder();
            convertView = inflateRow(parent, holder, position);
            convertView.setTag(holder);
        } else {
            holder = (ProductListViewHolder) convertView.getTag();
        }

        // The returned view is the one given to the list, so a subclass may return a different
        // view from bindRow.
        convertView = bindRow(holder, convertView, position);
        return convertView;

    }

    /***
     * Scroll methods from AbsListView.OnScrollListener
     *
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
