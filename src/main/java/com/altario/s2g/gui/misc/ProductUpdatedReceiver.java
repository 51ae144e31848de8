/*
 * Completes an update-product request for one row: once the sticky intent is removed, a matching
 * row with status shown replaces its progress bar with the product's unit of measure.
 */
package com.altario.s2g.gui.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.altario.CircularData.s2g.data.Product;

class ProductUpdatedReceiver extends BroadcastReceiver {

	ProductUpdatedReceiver(ProductListViewHolder holder) {
		this.holder = holder;
	}

	final ProductListViewHolder holder;

	@Override
	public void onReceive(Context context, Intent intent) {
		context.removeStickyBroadcast(intent);

		Product pr = (Product) intent.getSerializableExtra("ExtraProduct");

		// showStatus is tested first, so rows without a status area never reach the SKU
		// comparison.
		if (holder.showStatus && pr.sku.equalsIgnoreCase(holder.product.sku)) {

			holder.progressBar.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(holder.product.unitOfMeasure);

		}
	}
}
