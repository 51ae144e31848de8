/*
 * Shows the featured products held by AdLandingPageProductsManager as swipeable detail pages.
 * newInstance stores the start position, product id and category id as arguments, and onCreate
 * reads them back. onCreateView hides the validity label and opens the pager at the stored
 * position. Each page is a FeaturedProductFragment built from the product at that index of the
 * shared list, and every page gets the same title.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.AdLandingPageProductsManager;

import java.util.Iterator;

public class ProductDetailsAdFragment extends ProductDetailsBaseFragment {

	private int position;
	private long productId;
	private long categoryId;
	/**
	 * Values passed through setArguments survive fragment recreation, which plain constructor
	 * arguments would not.
	 */
	public static ProductDetailsAdFragment newInstance(int position, long productId, long categoryId) {

		ProductDetailsAdFragment fragment = new ProductDetailsAdFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("currentPosition", position);
		bundle.putLong("productId", productId);
		bundle.putLong("categoryId", categoryId);		
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootLayout = super.onCreateView(inflater, container, savedInstanceState);

		TextView validityLabel = (TextView) rootLayout.findViewById(R.id.product_details_validity_label);
		validityLabel.setVisibility(View.GONE);

		// position was read in onCreate, which runs before onCreateView. Without arguments it
		// stays 0, and the pager opens on the first page.
		setUpPager(position);
		
		for (Iterator<FeaturedProduct> i = AdLandingPageProductsManager.getInstance().featuredProducts.iterator(); i.hasNext();) {
			FeaturedProduct product = i.next();
			if (product.getProductId() == productId) {
				break;
			}
		}

		return rootLayout;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt("currentPosition");
			productId = getArguments().getLong("productId");
			categoryId = getArguments().getLong("categoryId");			
		}
	}

	@Override
	protected final Fragment createFragment(final int position) {

		Fragment fragment = new FeaturedProductFragment();

		// The shared list is read live on every call, so page count and page contents follow the
		// list as it is whenever the pager asks.
		fragment.setArguments(createArguments(AdLandingPageProductsManager.getInstance().featuredProducts.get(position),
				ProductDetailsEnum.AD_LANDING_PAGE, categoryId));

		return fragment;
	}

	@Override
	protected final void setTitleForPosition(final int position) {
		((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.productDetail_title_text));
	}

	@Override
	protected final int getPageCount() {

		return AdLandingPageProductsManager.getInstance().featuredProducts.size();
	}

	@Override
	protected final int getAdPlacement() {
		return 0;
	}
}
