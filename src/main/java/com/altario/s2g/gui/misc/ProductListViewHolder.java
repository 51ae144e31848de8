/*
 * Holds one product row's views and state and links the row to the broadcasts that report add,
 * update and delete outcomes. The constructor stores the activity and status flag and adds the
 * holder to the activity's productHolders. It then registers six receivers on the activity, each
 * pointing back at this holder to check the SKU and update these fields. Set product and the view
 * fields before any broadcast arrives, because every receiver dereferences product and most touch
 * the views.
 */
package com.altario.s2g.gui.misc;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Product;
import com.altario.s2g.activities.S2GSlideMainActivity;
import com.altario.s2g.business.BusinessConstants;

import java.util.Timer;

public class ProductListViewHolder {

    public Button addButton;
    public Button removeButton;
    public Button detailsButton;
    public TextView nameView;
    public TextView sizeView;
    public ImageButton decrementButton;
    public ImageButton incrementButton;
    public TextView statusView;
    public ImageView productImage;
    public int position;
    public ImageView addIcon;
    public Product product;
    public S2GSlideMainActivity activity;
    public TextView priceView;
    
    public Timer timer = new Timer();
    /**
     * Set by ItemAddedReceiver while the add button's shrink animation runs and cleared when it
     * ends.
     */
    public boolean animating;
    public RelativeLayout loadingLayout;
    public ProgressBar progressBar;
    
    
    /**
     * Package-private so the receivers can read it; when false they leave progressBar and
     * statusView alone, and CartUpdateReceiver skips re-adding a cart section.
     */
    boolean showStatus;
    /**
     * Filters and receivers are created lazily, so calling a register method again reuses the same
     * instances.
     */
    private IntentFilter cartUpdateFilter;
    private IntentFilter stickyClearFilter;
	private IntentFilter productUpdatedFilter;
	private IntentFilter productUpdateErrorFilter;
    private IntentFilter itemAddedFilter;
    private IntentFilter itemAddErrorFilter;
    public BroadcastReceiver stickyClearReceiver;
    public BroadcastReceiver cartUpdateReceiver;
   	public BroadcastReceiver productUpdatedReceiver;
	public BroadcastReceiver productUpdateErrorReceiver;
    public BroadcastReceiver itemAddedReceiver;
    public BroadcastReceiver itemAddErrorReceiver;
    
    public ProductListViewHolder(S2GSlideMainActivity activity, boolean showStatus) {
        this.activity = activity;
        this.showStatus = showStatus;
        // The activity keeps every constructed holder in productHolders, added before this
        // holder's receivers are registered.
        activity.productHolders.add(this);
        registerAddItemReceivers();
        registerCartReceivers();
        registerProductReceivers();
    }
    
    /**
     * Pairs ItemAddedReceiver with the add-ready action and ItemAddErrorReceiver with the
     * add-error action.
     */
    public final void registerAddItemReceivers() {
        if (itemAddedReceiver == null) {
            itemAddedReceiver = new ItemAddedReceiver(this);
        }
        if (itemAddedFilter == null) {
            itemAddedFilter = new IntentFilter(BusinessConstants.cmAddProductToCartReady);
        }
        
        if (itemAddErrorReceiver == null) {
            itemAddErrorReceiver = new ItemAddErrorReceiver(this);
        }
        if (itemAddErrorFilter == null) {
            itemAddErrorFilter = new IntentFilter(BusinessConstants.cmAddProductToCartError);
        }

        // If a matching sticky broadcast is still pending, registerReceiver delivers it to the new
        // receiver right away.
        activity.registerReceiver(itemAddedReceiver, itemAddedFilter);
        activity.registerReceiver(itemAddErrorReceiver, itemAddErrorFilter);

    }
	
	/**
	 * Pairs StickyClearReceiver with the delete-ready action and CartUpdateReceiver with the
	 * delete-error action.
	 */
	public final void registerCartReceivers() {

		if (stickyClearReceiver == null)
			stickyClearReceiver = new StickyClearReceiver(this);
		if (stickyClearFilter == null)
			stickyClearFilter = new IntentFilter(
					BusinessConstants.cmDeleteProductReady);

		if (cartUpdateReceiver == null)
			cartUpdateReceiver = new CartUpdateReceiver(this);
		if (cartUpdateFilter == null)
			cartUpdateFilter = new IntentFilter(
					BusinessConstants.cmDeleteProductError);

		activity.registerReceiver(stickyClearReceiver, stickyClearFilter);
		activity.registerReceiver(cartUpdateReceiver, cartUpdateFilter);
	}
	
	/**
	 * Pairs ProductUpdatedReceiver with the update-ready action and ProductUpdateErrorReceiver
	 * with the update-error action.
	 */
	public final void registerProductReceivers() {
		if (productUpdatedReceiver == null)
			productUpdatedReceiver = new ProductUpdatedReceiver(this);
		if (productUpdatedFilter == null)
			productUpdatedFilter = new IntentFilter(
					BusinessConstants.cmUpdateProductReady);
		
		if (productUpdateErrorReceiver == null){
			productUpdateErrorReceiver = new ProductUpdateErrorReceiver(this);
		}
			
		if (productUpdateErrorFilter == null) {
			productUpdateErrorFilter = new IntentFilter(
					BusinessConstants.cmUpdateProductError);
		}
			

		activity.registerReceiver(productUpdatedReceiver, productUpdatedFilter);
		activity.registerReceiver(productUpdateErrorReceiver,
				productUpdateErrorFilter);
	}
}
