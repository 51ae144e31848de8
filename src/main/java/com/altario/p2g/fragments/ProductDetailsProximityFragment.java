/*
 * Shows product details opened with a notification type, either on a fresh start or after the
 * system recreates the fragment. On recreation with both ids known, it calls
 * handleProductDetailsNotification and shows a spinner until the onProductSelected callback hides
 * it, records the item's category and builds the pager. In every other case the pager is built at
 * once, using any category saved earlier. The category id and name survive recreation through
 * onSaveInstanceState. Dismissing the details relaunches CircularPageViewActivity with the
 * circular id and the notification type.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.gui.delegates.ProximityProductDetailsDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

public class ProductDetailsProximityFragment extends ProductDetailsBaseFragment implements ProximityProductDetailsDelegate {
	/**
	 * circularId and itemId arrive from the arguments as strings; onProductSelected parses itemId
	 * to a long.
	 */
	private String circularId;
	private RelativeLayout imageSpinner;
	private String itemId;
	private int pageNumber;
	private String productCategoryName;
	/**
	 * Starts as the value passed to newInstance as activityTag, then is replaced by a saved value
	 * or by the category id of the selected item.
	 */
	private long categoryId;
	private TypeNotificationEnum typeNotification;

	public static ProductDetailsProximityFragment newInstance(String circularId, String itemId, long activityTag, int pageNumber, TypeNotificationEnum typeNotification) {
		ProductDetailsProximityFragment fragment = new ProductDetailsProximityFragment();
		Bundle args = new Bundle();
		args.putString("circularId", circularId);
		args.putString("itemId", itemId);
		// activityTag is stored under "categoryId", the key that onCreate reads into categoryId.
		args.putLong("categoryId", activityTag);
		args.putInt("pageNumber", pageNumber);
		args.putSerializable("typeNotification", typeNotification);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		imageSpinner = (RelativeLayout) v.findViewById(R.id.product_details_image_spinner);
		// The request is made only on recreation (savedInstanceState not null) with both ids
		// known; on a first creation savedInstanceState is null, so the else branch builds the
		// pager straight away.
		if (this.itemId != null && this.circularId != null && savedInstanceState != null) {
			// Reload the product details from the circular service; onProductSelected is called back
			SpecialsListManager.getInstance().handleProductDetailsNotification(DataUtils.getProximityStoreId(), this.circularId, this.itemId, this);
			// The spinner stays visible until onProductSelected hides it.
			imageSpinner.setVisibility(View.VISIBLE);
		}
		else {
			// These are values written by onSaveInstanceState, and they override the categoryId
			// read from the arguments in onCreate.
			if (savedInstanceState != null) {
				categoryId = savedInstanceState.getLong("categoryId");
				productCategoryName = savedInstanceState.getString("productCategoryName");
			}
			// The pager opens at the first page; this fragment takes no start position.
			setUpPager(0);
		}
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			circularId = getArguments().getString("circularId");
			itemId = getArguments().getString("itemId");
			categoryId = getArguments().getLong("categoryId");
			pageNumber = getArguments().getInt("pageNumber");
			typeNotification = (TypeNotificationEnum) getArguments().getSerializable("typeNotification");
		}
	}

	@Override
	public void onProductSelected(CircularItem item) {
		// Hides the spinner and takes the category from the returned item before the pager is
		// built, so createFragment passes the new categoryId.
		imageSpinner.setVisibility(View.GONE);
		this.categoryId = item.getCategoryId();
		productCategoryName = item.categoryName;
		setUpPager(0);
		// The logged name comes from the item looked up by the parsed itemId, not from the item
		// handed to this callback; Long.parseLong throws NumberFormatException when itemId is not
		// a decimal number.
		ProductItem productItem = SpecialsListManager.getInstance().findItemById(Long.parseLong(itemId));
		// Page 2 of a circular titled Weekly with item Milk gives
		// /planning/circular/Weekly/2/detail/Milk/.
		final String screenName = "/planning/circular/{circular name}/{page #}/detail/{item}/".replace("{page #}", Integer.toString(pageNumber))
				.replace("{circular name}", SpecialsListManager.getInstance().circular.title)
				.replace("{item}", productItem.getName());
		Logger.getInstance().logPageView(screenName);

		Logger.getInstance().dispatch(new HashMap<String, Object>() {
			{

				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", screenName);
				put("KeyLotameChainId", ConfigurationManager.getInstance().getChainId("ChainID"));
			}
		});
	}

	@Override
	protected Fragment createFragment(int position) {
		Fragment fragment = new CircularItemFragment();
		// Every page is marked NOTIFICATION and shares the single categoryId field rather than
		// each item's own category.
		Bundle bundle = createArguments(SpecialsListManager.getInstance().items.get(position),
				ProductDetailsEnum.NOTIFICATION, categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onPageSelected(int i) {
		// This is the same path as in onProductSelected, but built from the item at the selected
		// index.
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

	@Override
	protected void setTitleForPosition(int position) {
		((ProductDetailsActivity) getActivity()).setTitleBar(
				getString(R.string.productDetail_title_text));
		if (productCategoryName != null) {
			((ProductDetailsActivity) getActivity()).setTitleBar(productCategoryName);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The name is saved only when it is known; on restore, Bundle.getString then returns null,
		// which setTitleForPosition treats as no name.
		if (productCategoryName != null) {
			outState.putString("productCategoryName", productCategoryName);
		}
		// categoryId is always saved, so a recreated fragment that skips the service request keeps
		// the category chosen before.
		outState.putLong("categoryId", categoryId);

	}

	@Override
	protected int getPageCount() {
		// The count follows the same shared list that createFragment indexes.
		return SpecialsListManager.getInstance().items.size();
	}

	@Override
	protected int getAdPlacement() {
		// Returns 0, unlike the circular and category pagers, which return 2.
		return 0;
	}

	@Override
    public void onDetailsDismissed() {
        // Relaunches CircularPageViewActivity through ActivityUtil.launchActivityClearTop, passing
        // the circular id, NOTIFICATION as the source screen, the notification type, true and two
        // slide animations.
        FragmentActivity activity = getActivity();
	    Bundle bundle = new Bundle();
	    bundle.putString("circularId", circularId);
	    bundle.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
	    bundle.putSerializable("typeNotification", typeNotification);

	    ActivityUtil.launchActivityClearTop(activity,
			    CircularPageViewActivity.class,
			    true,
			    bundle,
			    R.anim.slide_out_right,
			    R.anim.slide_in_left);
	}
}
