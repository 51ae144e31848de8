/*
 * Reacts to the add-to-cart error broadcast for the row whose SKU matches case-insensitively. It
 * removes the sticky intent and hides the loading overlay. When status is shown, it also swaps the
 * progress bar for the status text. It then refreshes the list, dismisses the activity's dialog
 * and shows the broadcast's error message.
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

class ItemAddErrorReceiver extends BroadcastReceiver {
	ItemAddErrorReceiver(ProductListViewHolder holder){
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
			holder.loadingLayout.setVisibility(View.GONE);
			if (holder.showStatus){
				holder.progressBar.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
			}
			ActivityUtil.dismissDialogForActivity(holder.activity);
			holder.activity.getListView().invalidateViews();

			// A broadcast without an error message still produces an alert, using the add-items
			// error string resource.
			if (errorMessage == null) {
				errorMessage = new ErrorMessage();
				errorMessage.message = context
						.getString(R.string.message_addItemsError);
			}
			ActivityUtil.dismissDialogForActivity(holder.activity);
			holder.activity.showAlert(errorMessage.message, null);
		}

	}
}
