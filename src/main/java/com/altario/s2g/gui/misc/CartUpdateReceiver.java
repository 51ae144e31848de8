/*
 * Handles the delete-product error broadcast for one product row after ProductListViewHolder
 * registers it. It drops the sticky intent and ignores other SKUs. It may re-add a cart section,
 * then restores the row and list and shows an alert with the broadcast's message or a default.
 */
package com.altario.s2g.gui.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.activities.Cart;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.util.ActivityUtil;

class CartUpdateReceiver extends BroadcastReceiver {

	CartUpdateReceiver(ProductListViewHolder holder) {
		this.holder = holder;
	}

	final ProductListViewHolder holder;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Removing the sticky copy first stops receivers registered later from being handed this
		// same error again.
		context.removeStickyBroadcast(intent);
		Product pr = (Product) intent.getSerializableExtra("ExtraProduct");
		// Every holder registers for this action, so the case-insensitive SKU check limits
		// handling to the row showing that product.
		if (pr.sku.equalsIgnoreCase(holder.product.sku)) {
			if (holder.showStatus) {
				String cat = (String) intent
						.getSerializableExtra("DeletedProductCategory");
				// When the category holds exactly one cart product, a new section adapter is added
				// to the Cart screen; holder.activity must then be a Cart, or the cast throws.
				if (CartManager.getInstance().cart.productsByCategory.get(cat).size() == 1) {
					Cart cart = ((Cart) holder.activity);
					ProductListArrayAdapter adapter = new ProductListArrayAdapter(
							cart, cart, cart.productsBySection.get(cat), cat,
								cart, true);
					cart.sectionAdapter.addSection(cat, adapter);
				}

			}
			holder.loadingLayout.setVisibility(View.GONE);
			ActivityUtil.dismissDialogForActivity(holder.activity);
			holder.activity.getListView().invalidateViews();
			holder.activity.toggleViewVisibility(holder.activity.getListView(),
					false);
			ErrorMessage error = (ErrorMessage) intent
					.getSerializableExtra("Error Message");
			if (error == null) {
				error = new ErrorMessage();
				error.message = context
						.getString(R.string.message_cartUpdateError);
			}
			holder.activity.showAlert(error.message, null);
		}
	}
}
