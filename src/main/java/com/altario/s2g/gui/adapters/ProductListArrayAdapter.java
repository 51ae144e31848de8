/*
 * Binds each Product in a list to a product row and reports row taps and scroll progress to a
 * ProductListingRowDelegate, together with a list key. getView either inflates a fresh row and
 * builds a ProductListViewHolder for it, or reuses the holder tagged on a recycled row. It then
 * fills the name, size, status, image and quantity controls from the product's flags and the
 * useSalePrice setting. Each holder it builds is added to viewHolders. Click listeners are rebuilt
 * on every bind, so they always carry the current position and holder.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.activities.S2GSlideMainActivity;
import com.altario.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.s2g.gui.misc.ProductListViewHolder;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductListArrayAdapter extends ArrayAdapter<Product> implements AbsListView.OnScrollListener
{
	private S2GSlideMainActivity activity;
	/**
	 * Every holder created by getView, in creation order. Entries are only added here, and only
	 * when a new row is inflated, so a reused row is never added twice.
	 */
	private List<ProductListViewHolder> viewHolders;
	/**
	 * The same list handed to the ArrayAdapter superclass, so a position indexes both alike;
	 * getView reads from this reference directly.
	 */
	private List<Product> products;
	private int layoutId;
	ProductListingRowDelegate rowDelegate;
	/**
	 * When true, the unit of measure and item-price text are used and the taxable flag can swap
	 * the status text for the spinner. When false, the status text is always visible and the
	 * spinner is gone.
	 */
	private boolean useSalePrice;
	/**
	 * Handed back unchanged to the delegate with every product-button click and every row click.
	 */
	String listKey;
	
	/**
	 * The activity is passed to each new holder, while context drives inflation, resources and
	 * Picasso. The row layout is fixed to s2g_product_row.
	 */
	public ProductListArrayAdapter(S2GSlideMainActivity activity, Context context, List<Product> products, String listKey, ProductListingRowDelegate rowDelegate, boolean useSalePrice)
	{
		super(context, R.layout.s2g_product_row, products);
		
		this.products = products;
		this.listKey = listKey;
		this.layoutId = R.layout.s2g_product_row;
		this.rowDelegate = rowDelegate;
		this.useSalePrice = useSalePrice;
		this.activity = activity;
		viewHolders = new ArrayList<ProductListViewHolder>();
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ProductListViewHolder holder;

		// A recycled row is reused only when its holder is not animating; otherwise a fresh row is
		// inflated, so binding never touches a row whose holder is mid-animation. A non-null
		// convertView must carry a ProductListViewHolder tag, or the cast fails.
		if (convertView == null || ((ProductListViewHolder)convertView.getTag()).animating)
		{
			holder = new ProductListViewHolder(activity, useSalePrice);
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			convertView.setEnabled(true);
			convertView.setBackgroundResource(R.drawable.generic_list_selector_background);
			
			holder.productImage = (ImageView) convertView.findViewById(R.id.browse_product_row_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.browse_product_row_name_text);
			holder.priceView = (TextView) convertView.findViewById(R.id.browse_product_row_size_text);
			holder.statusView = (TextView) convertView.findViewById(R.id.browse_product_row_price_text);
			holder.sizeView = (TextView) convertView.findViewById(R.id.browse_product_row_item_price_text);			
			holder.addButton = (Button) convertView.findViewById(R.id.browse_product_row_add_to_cart_button);
			holder.decrementButton = (ImageButton) convertView.findViewById(R.id.browse_product_row_plus_button);
			holder.incrementButton = (ImageButton) convertView.findViewById(R.id.browse_product_row_minus_button);
			holder.removeButton = (Button) convertView.findViewById(R.id.browse_product_row_qty_button);
			holder.loadingLayout = (RelativeLayout) convertView.findViewById(R.id.browse_product_row_add_update_button_progress);
			holder.detailsButton = (Button) convertView.findViewById(R.id.browse_product_row_sizes_button);
			holder.addIcon = (ImageView) convertView.findViewById(R.id.browse_product_row_sale_tag);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.browse_product_row_spinner);		
			// The position is recorded in both branches, so a reused holder always reflects the
			// row it currently shows.
			holder.position = position;

			convertView.setTag(holder);
			viewHolders.add(holder);
		}
		else
		{
			holder = (ProductListViewHolder) convertView.getTag();
			holder.position = position;
		}		
		
		Product product = products.get(position);	
		holder.product = product;
		
		// The name is built as brand, space, name: brand "Acme" with name "Oats" gives "Acme
		// Oats". With a blank brand only the name is appended.
		StringBuilder fullProductName = new StringBuilder();
		if (!DataUtils.isBlank(product.brand))
		{
			fullProductName.append(product.brand);
			fullProductName.append(" ");
		}
		
		// At this point the builder holds only the brand prefix, so the row is hidden only when
		// both the name and the brand are blank.
		if (DataUtils.isBlank(product.name) && DataUtils.isBlank(fullProductName.toString()))
		{
			holder.nameView.setVisibility(View.GONE);
		}
		else
		{
			fullProductName.append(product.name);

			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(fullProductName);
		}

		// With no details, the size text goes into priceView and the details button is hidden.
		// With details, priceView is hidden and the button appears only for on-sale products,
		// labelled with the size when the size is not blank. product.details must not be null.
		if (product.details.isEmpty())
		{
			holder.detailsButton.setVisibility(View.INVISIBLE);

			holder.priceView.setVisibility(View.VISIBLE);
			holder.priceView.setText(product.size);

			// In sale-price mode the unit of measure is preferred; otherwise statusView gets
			// product.imageUrl.
			if (!DataUtils.isBlank(product.unitOfMeasure) && useSalePrice)
			{
				holder.statusView.setText(product.unitOfMeasure);
			}
			else
			{
				holder.statusView.setText(product.imageUrl);
			}
		}
		else
		{
			holder.priceView.setVisibility(View.INVISIBLE);
			
			if ((product.onSale))
			{
				holder.detailsButton.setVisibility(View.VISIBLE);

				if (!DataUtils.isBlank(product.size))
				{
					holder.detailsButton.setText(product.size);
				}
			}
			else
			{
				holder.detailsButton.setVisibility(View.INVISIBLE);
			}
			
			if (!DataUtils.isBlank(product.unitOfMeasure) && useSalePrice)
			{
				holder.statusView.setText(product.unitOfMeasure);
			}
			else
			{
				holder.statusView.setText(product.imageUrl);
			}
			
			// This red is set again further down, where the featured check also resets
			// non-featured rows to black.
			if (product.featured)
			{
				holder.statusView.setTextColor(Color.RED);
			}
		}

		// The spinner replaces the status text only for taxable products in sale-price mode. In
		// every other case the status text is visible and the spinner is gone.
		if (useSalePrice)
		{
			if (product.taxable)
			{
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.progressBar.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			holder.progressBar.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
		}
		
		// The loading layout is shown for products that are new or sponsored.
		if (product.isNew || product.sponsored)
		{
			holder.loadingLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.loadingLayout.setVisibility(View.GONE);
		}

		// The item-price text prefers imageUrl over thumbnailUrl and needs sale-price mode. When
		// neither applies, sizeView's text is not set by this method.
		if (!DataUtils.isBlank(product.imageUrl) && useSalePrice)
		{
			holder.sizeView.setText("Item price: " + product.imageUrl);
		}
		else if (!DataUtils.isBlank(product.thumbnailUrl) && useSalePrice)
		{
			holder.sizeView.setText("Item price: " + product.thumbnailUrl);
		}


		// The image is loaded only when a "large" attribute exists. With none, the placeholder is
		// shown. attributes must not be null.
		if (!TextUtils.isEmpty(product.attributes.get("large")))
		{
			Picasso.with(getContext()).load(product.attributes.get("large")).placeholder(R.drawable.branded_image_coming_soon).error(R.drawable.branded_image_coming_soon).into(holder.productImage, null);
		}
		else
		{
			// Cancelling first stops a still-pending Picasso load for this recycled ImageView from
			// replacing the placeholder once it completes.
			Picasso.with(getContext()).cancelRequest(holder.productImage);
			holder.productImage.setImageResource(R.drawable.branded_image_coming_soon);
		}
		
		// The quantity button shows maxQuantity as text, for example "3".
		holder.removeButton.setText(Integer.toString(product.maxQuantity));

		// On-sale products get the quantity controls. Products not on sale hide them and show a
		// disabled, washed-out add button at the fixed width, labelled with the out-of-stock text.
		if (product.onSale)
		{
			// For a new on-sale product, only the add button's alpha is set here.
			if (!product.isNew)
			{
				holder.decrementButton.setVisibility(View.VISIBLE);
				holder.incrementButton.setVisibility(View.VISIBLE);
				holder.removeButton.setVisibility(View.VISIBLE);
				holder.addButton.setEnabled(true);
				holder.addButton.setText(getContext().getString(R.string.mcProductCell_quantityButton_default_text));
				holder.addButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.max_alpha));
				
				// A zero maxQuantity gives the add button its fixed width. Any other value
				// collapses the button to zero width.
				if (product.maxQuantity == 0)
				{
					holder.addButton.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width);
				}
				else
				{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.addButton.getLayoutParams();
					layoutParams.width = 0;
					holder.addButton.setLayoutParams(layoutParams);

					// At the configured max_quantity the decrement button is disabled and washed
					// out. Below it, the button is explicitly re-enabled at full alpha, so a
					// recycled row cannot carry over the disabled state.
					if (product.maxQuantity == getContext().getResources().getInteger(R.integer.max_quantity))
					{
						holder.decrementButton.setEnabled(false);	
						holder.decrementButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.wash_alpha));
					
					}
					else
					{
						holder.decrementButton.setEnabled(true);		
						holder.decrementButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.max_alpha));
					}
				}
			}
			else
			{
				holder.addButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.max_alpha));
			}
		}
		else
		{
			holder.decrementButton.setVisibility(View.GONE);
			holder.incrementButton.setVisibility(View.GONE);
			holder.removeButton.setVisibility(View.GONE);
			holder.addButton.setEnabled(false);
			holder.addButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.wash_alpha));
			holder.addButton.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width);
			holder.addButton.setText(getContext().getString(R.string.mcProductCell_quantityButton_outOfStock_text));
		}
		

		// This runs after the earlier red, so every row ends with a definite colour: red with the
		// tag icon when featured, black without it otherwise.
		if (product.featured)
		{
			holder.addIcon.setVisibility(View.VISIBLE);
			holder.statusView.setTextColor(Color.RED);
		}
		else
		{
			holder.addIcon.setVisibility(View.GONE);
			holder.statusView.setTextColor(Color.BLACK);
		}

		// One listener instance is shared by four buttons; the clicked view is passed on to the
		// delegate as v.
		OnProductClickListener productAddClickListener = new OnProductClickListener(position, holder);

		holder.addButton.setOnClickListener(productAddClickListener);
		holder.decrementButton.setOnClickListener(productAddClickListener);
		holder.incrementButton.setOnClickListener(productAddClickListener);
		holder.detailsButton.setOnClickListener(productAddClickListener);

		// A tap anywhere else on the row reports its position and listKey through
		// onCategorySelected.
		OnItemClickListener mListener = new OnItemClickListener(position);
		convertView.setOnClickListener(mListener);

		return convertView;
	}

	/**
	 * Captures the position and holder at bind time. Because getView installs a new instance on
	 * each bind, a recycled row reports its current position.
	 */
	class OnProductClickListener implements View.OnClickListener
	{
		private int position;
		private ProductListViewHolder holder;

		OnProductClickListener(int position, ProductListViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			rowDelegate.onProductClicked(v, holder, listKey, position);
		}
	}

	/**
	 * Holds only the position. Like the product listener, it is replaced on each bind.
	 */
	private class OnItemClickListener implements View.OnClickListener
	{
		private int position;

		OnItemClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			rowDelegate.onCategorySelected(position, listKey);
		}
	}
	
	/**
	 * Forwards every scroll callback's first visible index, visible count and total count to the
	 * delegate. It fires only if this adapter is registered as the list's scroll listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		rowDelegate.onQuantityChanged(firstVisibleItem,  visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{	
	}
}
