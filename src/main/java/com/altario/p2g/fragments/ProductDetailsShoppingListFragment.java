/*
 * Pages through the shared ShoppingListManager items and chooses a detail fragment from each
 * item's type code, which getPosition returns. Coupons, rewards and featured products each get
 * their own fragment, and every other code is shown as a circular item. updateTitleForItem picks
 * the title using the same codes. onCreate reads the start position, onCreateView opens the pager
 * there, and each page change updates the title and logs the page view for reward items.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.util.DisplayUtils;

public class ProductDetailsShoppingListFragment extends ProductDetailsBaseFragment {
	/**
	 * Read from the arguments in onCreate; it stays 0 when no arguments were set.
	 */
	private int currentPosition;

	public static ProductDetailsShoppingListFragment newInstance(int position) {
		ProductDetailsShoppingListFragment fragment = new ProductDetailsShoppingListFragment();
		Bundle args = new Bundle();
		args.putInt("currentPosition", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setUpPager(currentPosition);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			currentPosition = getArguments().getInt("currentPosition");
		}
	}

	@Override
	protected Fragment createFragment(int position) {
		// The item's getPosition code, not the pager index, picks the fragment type, and the item
		// is then cast to the class that code implies; a code that does not match the item's class
		// throws ClassCastException.
		Fragment fragment = null;
		ShoppingListItem item = ShoppingListManager.getInstance().items.get(position);

		switch (item.getPosition()) {
			case 0: {
				fragment = CouponFragment.newInstance((Coupon) item);
				break;
			}
			case 1: {
				Reward rewardItem = (Reward) item;
				// A reward with status 1 or 2 gets the points screen and any other status gets the
				// rewards screen; in both cases the reward is set directly on the field after
				// newInstance rather than passed in arguments.
				boolean isUserLoggedOutTOScreen = rewardItem.status == 1;
				boolean isUserLoggedOutOfTheApp = rewardItem.status == 2;
				if (isUserLoggedOutTOScreen || isUserLoggedOutOfTheApp) {
					fragment = RewardsPointsFragment.newInstance();
					((RewardsPointsFragment) fragment).reward = rewardItem;
				}
				else {
					fragment = RewardsFragment.newInstance();
					((RewardsFragment) fragment).reward = rewardItem;
				}
				break;
			}

			case 5: {
				fragment = new FeaturedProductFragment();
				FeaturedProduct featuredProductItem = (FeaturedProduct) item;
				fragment.setArguments(createArguments(featuredProductItem,
						ProductDetailsEnum.SHOPPING_LIST, featuredProductItem.getCategoryId()));
				break;
			}

			// Any code other than 0, 1 and 5 is treated as a circular item.
			default: {
				fragment = new CircularItemFragment();
				CircularItem circularItem = (CircularItem) item;
				fragment.setArguments(createArguments(circularItem,
						ProductDetailsEnum.SHOPPING_LIST, circularItem.getCategoryId()));
				break;
			}
		}

		return fragment;
	}

	@Override
	public void onPageSelected(int i) {
		ShoppingListItem shoppingListItem = ShoppingListManager.getInstance().items.get(i);
		// getPosition returns a boxed value, so equals(1) compares it with an autoboxed Integer;
		// only reward pages log a page view, with the screen name taken from DisplayUtils.
		if (shoppingListItem.getPosition().equals(1)) {
			String screenName = DisplayUtils.getScreenName((Reward) shoppingListItem);
			Logger.getInstance().logPageView(screenName);
		}

		// The title is updated from the item itself before the base class handles the page change.
		updateTitleForItem(shoppingListItem);
		super.onPageSelected(i);
	}

	@Override
	protected void setTitleForPosition(int position) {
		// Returns early when the list is missing or the position is negative.
		if (ShoppingListManager.getInstance().items == null || position < 0) {
			return;
		}
		ShoppingListItem item = ShoppingListManager.getInstance().items.get(position);
		updateTitleForItem(item);
	}

	@Override
	protected int getPageCount() {
		// The count follows the same shared list that createFragment indexes.
		return ShoppingListManager.getInstance().items.size();
	}

	@Override
	protected int getAdPlacement() {
		return 3;
	}

	@Override
	public void onDetailsClosed() {
		// The slide count is refreshed first and then onProductRemoved runs.
		updateSlideCount();
		onProductRemoved();
	}


	/**
	 * Uses the same codes as createFragment so the title matches the fragment shown: 0 gives the
	 * coupon title, 1 gives a reward title chosen by status, and any other code, featured products
	 * (5) included, gives the generic detail title.
	 */
	private void updateTitleForItem(ShoppingListItem item) {
		switch (item.getPosition()) {
			case 0: {
				((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.couponDetailScreen_title));
				break;
			}
			case 1: {
				Reward rewardItem = (Reward) item;
				boolean isUserLoggedOutTOScreen = rewardItem.status == 1;
				boolean isUserLoggedOutOfTheApp = rewardItem.status == 2;
				if (isUserLoggedOutTOScreen || isUserLoggedOutOfTheApp) {
					((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.rewardsScreen_Points_title));
				}
				else {
					((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.rewardsList_title_text));
				}
				break;
			}
			default: {
				((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.productDetail_title_text));
				break;
			}
		}
	}
}
