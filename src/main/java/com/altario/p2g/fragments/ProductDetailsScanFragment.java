/*
 * Shows a single scanned FeaturedProduct as a one-page pager under the scan-results title. The
 * product travels serialized in the arguments, is read back in onCreate, and createFragment hands
 * it to a FeaturedProductFragment.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.ProductDetailsActivity;

public class ProductDetailsScanFragment extends ProductDetailsBaseFragment {

	private FeaturedProduct featuredProduct;

	/**
	 * The product is stored as a Serializable in the Bundle and read back under the same key in
	 * onCreate.
	 */
	public static ProductDetailsScanFragment newInstance(FeaturedProduct featuredProduct) {
		ProductDetailsScanFragment fragment = new ProductDetailsScanFragment();
		Bundle args = new Bundle();
		args.putSerializable("featuredProduct", featuredProduct);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout slideCountLayout = (RelativeLayout) v.findViewById(R.id.product_count_slide_layout);
		// With only one page, the slide counter is hidden.
		slideCountLayout.setVisibility(View.GONE);

		setUpPager(0);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			featuredProduct = (FeaturedProduct) getArguments().getSerializable("featuredProduct");
		}
	}

	@Override
	protected Fragment createFragment(int position) {

		Fragment fragment = new FeaturedProductFragment();
		// The position is ignored, so the only page always shows featuredProduct with its own
		// category id.
		fragment.setArguments(createArguments(featuredProduct, ProductDetailsEnum.SCAN,
				featuredProduct.getCategoryId()));

		return fragment;
	}

	@Override
	protected void setTitleForPosition(int position) {
		((ProductDetailsActivity) getActivity()).setTitleBar(
				getString(R.string.productDetail_title_scan_results));
	}

	@Override
	protected int getPageCount() {
		// Fixed at one page, which matches createFragment ignoring the position.
		return 1;
	}

	@Override
	protected int getAdPlacement() {
		return 14;
	}

	@Override
	public void onDetailsClosed() {
		updateSlideCount();
		super.onProductRemoved();
	}
}
