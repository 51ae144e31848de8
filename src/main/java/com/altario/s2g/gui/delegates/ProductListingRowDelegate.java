/*
 * Callbacks a product row uses to report quantity adjustments per position and section, category
 * picks, and product clicks with its holder.
 */
package com.altario.s2g.gui.delegates;

import android.view.View;

import com.altario.s2g.gui.misc.ProductListViewHolder;

public interface ProductListingRowDelegate {
	void onQuantityChanged(int adjustment, int position,
			int indexPathSection);

	void onCategorySelected(int categoryIndex, String category);

	void onProductClicked(View view, ProductListViewHolder productHolder,
			String category, int position);
}
