/*
 * Specialises BaseProductFragment for a FeaturedProduct. After the base view is built it fills the
 * price from description2 and the brand, and hides the preview label, its shadow and the price
 * validity. bindProductDetails extends the base binding: on the shopping list it collapses the
 * add-to-list button, and in every case it loads the product image.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.ShopRiteCircular.R;

/**
 * Detail page of a featured product: an ad landing page product, a scan result or such a product
 * on the shopping list.
 */
public class FeaturedProductFragment extends BaseProductFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The base fragment's productItem must be a FeaturedProduct here, or the cast fails.
        FeaturedProduct featuredProduct = (FeaturedProduct) productItem;
        // A featured product keeps its price text in description2.
        TextView price = (TextView) root.findViewById(R.id.productDetails_price);
        price.setText(featuredProduct.description2);
        brandNameView.setText(featuredProduct.brand);
        // Featured products have no sale period, so the preview label and the validity are hidden.
        hideViews(previewLabelView, labelShadowView, root.findViewById(R.id.productDetails_price_validation));
        return root;
    }

    @Override
    protected final void bindProductDetails() {
        // The base binding runs first; final keeps subclasses from changing this order.
        super.bindProductDetails();
        if (isShoppingList()) {
            collapseAddToListButton();
        }
        loadProductImage();
    }
}
