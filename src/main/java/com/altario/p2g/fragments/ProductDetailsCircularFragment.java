/*
 * Shows the items of one circular page in a swipeable pager, with one CircularItemFragment for
 * each entry of the shared SpecialsListManager item list. onCreate reads the page number, start
 * position and product id from the arguments. onCreateView then opens the pager at the start
 * position and logs the screen for the product it finds by id. Each later page change logs the
 * screen for the item at the new index, and the title shows the page number.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.SpecialsListManager;

import java.util.HashMap;
import java.util.List;

public class ProductDetailsCircularFragment extends ProductDetailsBaseFragment {
	/**
	 * These are read back in onCreate; pageNumber feeds both the logged screen path and the title.
	 */
	private int currentPosition;
	private int pageNumber;
	private long productId;

	public static ProductDetailsCircularFragment newInstance(int pageNumber, int position, long productId) {
		ProductDetailsCircularFragment fragment = new ProductDetailsCircularFragment();
		Bundle args = new Bundle();
		args.putInt("pageNumber", pageNumber);
		args.putInt("currentPosition", position);
		// The key is "ProductId" with a capital P, and onCreate reads the same key, so the two
		// must change together.
		args.putLong("ProductId", productId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Called after super.onCreateView, so the pager opens at the position that was passed to
		// newInstance.
		setUpPager(currentPosition);


		// Look up the item being shown to build the tracked screen name
		long itemId = productId;
		CircularItem selectedItem = null;
		List<CircularItem> data = SpecialsListManager.getInstance().items;
		// Linear search for the first item whose id matches; if none matches, selectedItem stays
		// null and no screen view is logged.
		for (CircularItem circularItem : data) {
			if (circularItem.getProductId() == itemId) {
				selectedItem = circularItem;
				break;
			}
		}
		if (selectedItem == null) {
			return v;
		}
		// The page number is filled in first, then the circular title and the item name; page 3 of
		// a circular titled Weekly with item Milk gives /planning/circular/Weekly/3/detail/Milk/.
		// Neither name is escaped, unlike the category path.
		final String screenName = "/planning/circular/{circular name}/{page #}/detail/{item}/".replace("{page #}", Integer.toString(pageNumber))
				.replace("{circular name}", SpecialsListManager.getInstance().circular.title)
				.replace("{item}", selectedItem.getName());
		Logger.getInstance().logPageView(screenName);

		// The instance initializer of the anonymous map puts the event id, the screen path and the
		// chain id into one dispatched event.
		Logger.getInstance().dispatch(new HashMap<String, Object>() {
			{

				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", screenName);
				put("KeyLotameChainId", ConfigurationManager.getInstance().getChainId("ChainID"));
			}
		});

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pageNumber = getArguments().getInt("pageNumber");
			currentPosition = getArguments().getInt("currentPosition");
			productId = getArguments().getLong("ProductId");
		}
	}

	@Override
	protected Fragment createFragment(int position) {
		Fragment fragment = new CircularItemFragment();

		// Each page passes the item's own category id, whereas the category pager passes the
		// category it was opened from.
		CircularItem ProductItem = SpecialsListManager.getInstance().items.get(position);
		fragment.setArguments(createArguments(ProductItem, ProductDetailsEnum.CIRCULAR_PAGE, ProductItem.getCategoryId()));

		return fragment;
	}

	@Override
	public void onPageSelected(int i) {
		// The path is built the same way as in onCreateView, but from the item at the selected
		// index instead of a search by id.
		final String screenName = "/planning/circular/{circular name}/{page #}/detail/{item}/".replace("{page #}", Integer.toString(pageNumber))
				.replace("{circular name}", SpecialsListManager.getInstance().circular.title)
				.replace("{item}", SpecialsListManager.getInstance().items.get(i).getName());
		Logger.getInstance().logPageView(screenName);

		Logger.getInstance().dispatch(new HashMap<String, Object>() {
			{

				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", screenName);
				put("KeyLotameChainId", ConfigurationManager.getInstance().getChainId("ChainID"));
			}
		});
		// Called after the logging, so the base class still handles the page change.
		super.onPageSelected(i);
	}

	/**
	 * The title comes from a string resource formatted with pageNumber and is the same for every
	 * position.
	 */
	@Override
	protected void setTitleForPosition(int position) {
		((ProductDetailsActivity) getActivity()).setTitleBar(
				String.format(getString(R.string.circular_pageView_details_product_title, pageNumber)));
	}

	@Override
	protected int getPageCount() {
		// The count follows the same shared list that createFragment indexes.
		return SpecialsListManager.getInstance().items.size();
	}

	@Override
	protected int getAdPlacement() {
		// Returns the same placement value as ProductDetailsCategoryFragment.
		return 2;
	}
}
