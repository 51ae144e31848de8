/*
 * Handles the update-product error broadcast for the row whose SKU matches case-insensitively. It
 * removes the sticky intent and, when status is shown, restores the status text over the progress
 * bar. It then refreshes the list, dismisses the activity's dialog and shows the broadcast's
 * message or the cart-update error string.
 */
package com.altario.s2g.gui.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.util.ActivityUtil;

class ProductUpdateErrorReceiver extends BroadcastReceiver {
	
	ProductUpdateErrorReceiver(ProductListViewHolder holder) {
		this.holder = holder;
	}

	final ProductListViewHolder holder;


	@Override
	public void onReceive(Context context, Intent intent) {
		context.removeStickyBroadcast(intent);
		intent.getIntExtra("Error code", -1);
		ErrorMessage errorMessage = (ErrorMessage) intent
				.getSerializableExtra("Error Message");

		Product pr = (Product) intent.getSerializableExtra("ExtraProduct");
		if (pr.sku.equalsIgnoreCase(holder.product.sku)) {
			if (holder.showStatus){
				holder.progressBar.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
			}
				

			// Unlike the add-error path, this leaves loadingLayout visibility unchanged.
			holder.activity.getListView().invalidateViews();
			ActivityUtil.dismissDialogForActivity(holder.activity);

			if (errorMessage == null) {
				errorMessage = new ErrorMessage();
				errorMessage.message = context
						.getString(R.string.message_cartUpdateError);
			}
			holder.activity.showAlert(errorMessage.message, null);
		}

	}
}
