/*
 * Shows the special items of the selected category as a swipeable pager, one CircularItemFragment
 * for each entry of the shared SpecialsListManager item list. onCreate reads the values given to
 * newInstance, and onCreateView then opens the pager at the stored position. When the screen
 * opens, and again on each page change, a category/item screen path is built and logged both as a
 * page view and as a dispatched browse event. The base fragment drives the pager through
 * createFragment, getPageCount and setTitleForPosition, so all three read the same shared list and
 * selected category.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.DataUtils;

import java.util.HashMap;

public class ProductDetailsCategoryFragment extends ProductDetailsBaseFragment {
	/**
	 * These are filled from the arguments in onCreate and stay 0 when no arguments were set, so
	 * the pager then opens at the first item.
	 */
	private int currentPosition;
	private long fromCategoryId;
	private long productId;

	/**
	 * Each value is packed under the key that onCreate reads back, so the system can recreate the
	 * fragment with the same state.
	 */
	public static ProductDetailsCategoryFragment newInstance(long fromCategoryId, int currentPosition, long productId) {
		ProductDetailsCategoryFragment fragment = new ProductDetailsCategoryFragment();
		Bundle args = new Bundle();
		args.putLong("fromCategoryId", fromCategoryId);
		args.putInt("currentPosition", currentPosition);
		args.putLong("productId", productId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Called after super.onCreateView, so the pager opens at the position that was passed to
		// newInstance.
		setUpPager(currentPosition);


		// The product is found by its id, not by currentPosition; if no item matches, or no named
		// category is selected, nothing is logged.
		ProductItem productItem = SpecialsListManager.getInstance().findItemById(productId);
		if (SpecialsListManager.getInstance().selectedCategory != null && SpecialsListManager.getInstance().selectedCategory.categoryName != null && productItem != null) {
			// DataUtils escapes '&' in the category name before it fills {Category}, but the item
			// name goes in as is; for example, category Dairy and item Milk give
			// /planning/circular/category/Dairy/detail/Milk.
			final String screenName = "/planning/circular/category/{Category}/detail/{item}".replace("{Category}",
					DataUtils.escapeCharacter(SpecialsListManager.getInstance().selectedCategory.categoryName, '&')).replace("{item}", productItem.getName());
			Logger.getInstance().logPageView(screenName);

			// The anonymous HashMap subclass fills its entries in an instance initializer, so the
			// event id, the same screen path and the chain id are sent as one event.
			Logger.getInstance().dispatch(new HashMap<String, Object>() {
				{

					put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
					put("KeyLotameScreenName", screenName);
					put("KeyLotameChainId", ConfigurationManager.getInstance().getChainId("ChainID"));
				}
			});
		}

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			fromCategoryId = getArguments().getLong("fromCategoryId");
			currentPosition = getArguments().getInt("currentPosition");
			productId = getArguments().getLong("productId");
		}
	}

	@Override
	protected Fragment createFragment(int position) {
		// Each page is built from the item at the same index of the shared list, marked as a
		// CATEGORY view, and carries fromCategoryId rather than the item's own category.
		Fragment fragment = new CircularItemFragment();
		fragment.setArguments(createArguments(SpecialsListManager.getInstance().items.get(position),
				ProductDetailsEnum.CATEGORY, fromCategoryId));

		return fragment;
	}

	@Override
	public void onPageSelected(int i) {
		// As in onCreateView, the page view is logged only when a selected category with a name exists.
		if (SpecialsListManager.getInstance().selectedCategory != null && SpecialsListManager.getInstance().selectedCategory.categoryName != null) {
			// The path uses the item at the selected index, so it follows the swipe rather than
			// the product the screen first opened on.
			final String screenName = "/planning/circular/category/{Category}/detail/{item}".replace("{Category}",
					DataUtils.escapeCharacter(SpecialsListManager.getInstance().selectedCategory.categoryName, '&')).replace("{item}", SpecialsListManager.getInstance().items.get(i).getName());
			Logger.getInstance().logPageView(screenName);

			Logger.getInstance().dispatch(new HashMap<String, Object>() {
				{

					put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
					put("KeyLotameScreenName", screenName);
					put("KeyLotameChainId", ConfigurationManager.getInstance().getChainId("ChainID"));
				}
			});
		}
		// Called after the logging, so the base class still handles the page change.
		super.onPageSelected(i);
	}

	/**
	 * Every page gets the same title, the selected category's name, whatever the position.
	 */
	@Override
	protected void setTitleForPosition(int position) {
		((ProductDetailsActivity) getActivity()).setTitleBar(SpecialsListManager.getInstance().selectedCategory.categoryName);
	}

	@Override
	protected int getPageCount() {
		// The count follows the same shared list that createFragment indexes, so the two stay in
		// step.
		return SpecialsListManager.getInstance().items.size();
	}

	@Override
	protected int getAdPlacement() {
		// Returns the same placement value as ProductDetailsCircularFragment.
		return 2;
	}
}
