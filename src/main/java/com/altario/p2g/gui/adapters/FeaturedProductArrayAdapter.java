/*
 * Specializes the shared product list adapter for featured products. Rows come from the
 * p2g_product_row layout, price validity visibility is left untouched, and item details show only
 * the brand.
 */
package com.altario.p2g.gui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;

import java.util.List;

public class FeaturedProductArrayAdapter extends BaseProductListArrayAdapter {
    public FeaturedProductArrayAdapter(final Activity context, final List<? extends ProductItem> products, final ProductRowDelegate delegate) {
        super(context, products, delegate);
    }
    
    @Override
    protected final View createView(final ViewGroup parent, final int viewType) {
        final View convertView = this.inflater.inflate(R.layout.p2g_product_row, parent, false);
        return convertView;
    }
    
    @Override
    protected final View inflateRow(final ViewGroup parent, final ProductListViewHolder holder, final int position) {
        // Adds nothing to the base row binding; the override only makes the method final here.
        final View row = super.inflateRow(parent, holder, position);
        return row;
    }
    
    @Override
    final void setPriceValidityVisibility(final ProductListViewHolder holder, final int position) {
        // Intentionally left empty
    }
    
    @Override
    protected final void bindItemDetails(final ProductListViewHolder holder, final ProductItem item) {
        // INVISIBLE rather than GONE keeps the space these views take, so the row's layout does
        // not shift when they are hidden.
        holder.sizeText.setVisibility(View.INVISIBLE);
        holder.badgeImage.setVisibility(View.INVISIBLE);
        holder.unitPriceText.setVisibility(View.INVISIBLE);
        holder.brandText.setText(item.brand);
        holder.brandText.setVisibility(View.VISIBLE);
    }
}
