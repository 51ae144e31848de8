/*
 * Finishes the add-to-cart flow for the matching row after the add-ready broadcast. When status is
 * shown, the product's unit of measure replaces the progress bar. The loading overlay is hidden
 * and the add button shrinks to zero width over 500 ms.
 */
package com.altario.s2g.gui.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.altario.CircularData.s2g.data.Product;

class ItemAddedReceiver extends BroadcastReceiver {
	
	ItemAddedReceiver(ProductListViewHolder adapter) {
		holder = adapter;
	}

	final ProductListViewHolder holder;

	@Override
	public void onReceive(Context context, Intent intent) {
		context.removeStickyBroadcast(intent);
		Product pr = (Product) intent.getSerializableExtra("ExtraProduct");
		if (pr.sku.equalsIgnoreCase(holder.product.sku)) {
			if (holder.showStatus){
				holder.progressBar.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(holder.product.unitOfMeasure);
			}
			
			holder.loadingLayout.setVisibility(View.GONE);

			// The width animates from the button's current layout-params width down to 0; e.g. 120
			// at interpolated time 0.5 becomes 60.
			ResizeButtonAnimation animation = new ResizeButtonAnimation(
					holder.addButton, 0);
			animation.setDuration(500);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					holder.animating = false;
				}
			});
			// The flag is set before the animation starts and cleared in onAnimationEnd, so it
			// stays true for the whole shrink.
			holder.animating = true;
			holder.addButton.startAnimation(animation);
		}
	}
}
