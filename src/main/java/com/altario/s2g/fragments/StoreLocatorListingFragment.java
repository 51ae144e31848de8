/*
 * Lists stores in a ListView and lets the user open a store's details or make it the preferred
 * store. Tapping a row opens StoreInformationActivity for a result; pressing a row's button goes
 * through onStoreButtonClicked, which may ask for confirmation, and then selectStore, which resets
 * cart and payment state, records the choice in StoreManager and navigates away. The adapter is
 * built in onCreateView but only attached in setTopOffset, and onListingUpdated refills it from
 * StoreManager's list, selected store first. The OnShop2Grow preference splits behaviour between
 * the S2G and P2G flows.
 */
package com.altario.s2g.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.activities.StoreInformationActivity;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.s2g.gui.adapters.StoreLocatorRowAdapter;
import com.altario.s2g.gui.delegates.StoreLocatorRowDelegate;
import com.altario.s2g.gui.misc.AdjustableTopOffset;
import com.altario.s2g.gui.misc.StoreListingListener;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment listing the stores.
 */
public class StoreLocatorListingFragment extends Fragment implements StoreLocatorRowDelegate, AdjustableTopOffset, StoreListingListener {

	/**
	 * ListView that displays stores.
	 */
	@InjectView(R.id.store_locator_list) ListView storeListingListView;

	/**
	 * Read for the OnShop2Grow flag, which selectStore may also clear.
	 */
	private final SharedPreferences preferences = DataUtils.getAppPreferences();
	private StoreLocatorRowAdapter adapter;
	
	private void selectStore(final Store store, final Button button) {
		final String storeName = store.name;
		
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
			put("KeyEventCategory", "Store Detail");
			put("KeyEventAction", "Set as Preferred Store");
	    	put("KeyEventLabel", storeName);
	    	put("KeyEventValue", -1);
	    }});
		
		// clear all cached data
		CartManager.getInstance().cancelTimer();
		ActivityUtil.clearCachedData(getActivity());
		PaymentManager.getInstance().payment = null;
		PaymentManager.getInstance().remainingPayments = null;
		PaymentManager.getInstance().appliedPayments = null;
		
		StoreManager.getInstance().selectStore(store);

		SignInManager.getInstance();
		if (SignInManager.isSignedIn()) {
			// The store is mapped to the user's account only when someone is signed in.
			StoreManager.getInstance().mapStoreToUser();
		}

		// The pressed button is turned into a disabled "my store" label so it cannot be pressed
		// again.
		button.setClickable(false);
		button.setText(getResources().getString(R.string.storeDetails_myStore));
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.brandable_action_button_disabled);
		button.invalidate();

		final Intent dataIntent = new Intent();
		// Used only in the S2G branch; CLEAR_TOP brings an existing instance of the target
		// activity forward and drops the activities above it.
		dataIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// P2G flow: go to the pending serviceClass if one was set, else to HomeActivity. S2G flow:
		// stay in S2G only if the store supports it; otherwise the OnShop2Grow flag is cleared and
		// the user returns to HomeActivity.
		if (!preferences.getBoolean("OnShop2Grow", false)) {
			if(StoreManager.getInstance().serviceClass == null) {
				ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), HomeActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
			}
			else {
				ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), StoreManager.getInstance().serviceClass, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
				// Cleared after use so the redirect happens only once.
				StoreManager.getInstance().serviceClass = null;
			}
		} else {
			if (store.isShop2Gro) {
				dataIntent.setClass(getActivity(), S2GFeaturedActivity.class);
			} else {
				preferences.edit().putBoolean("OnShop2Grow", false).apply();
				dataIntent.setClass(getActivity(), HomeActivity.class);
			}
			
			getActivity().startActivity(dataIntent);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	private void confirmPreferredStore(final Store store, final Button button) {
		final Store selectedStore = StoreManager.getInstance().selectedStore;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Reset is done in selectStore
				selectStore(store, button);
			}
		}).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				ActivityUtil.dismissDialogForActivity(getActivity());
			}
		});
		
		if(selectedStore != null) {
			// With a current preferred store the message starts with its name; otherwise the new
			// store's name is formatted into the set-preferred message.
			builder.setMessage(new StringBuffer(selectedStore.name).append(" ").append(getResources().getString(R.string.message_changePreferredStore)));
		} else {
			builder.setMessage(String.format(getResources().getString(R.string.message_setPreferredStore), store.name));
		}
		
		// Not cancelable, so the user must answer Yes or No.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Inflates the layout and creates the store list adapter.
	 *
	 * @param inflater Inflater used to inflate xml
	 * @param container Parent container where xml is added
	 * @param savedInstanceState Bundle
	 * 
	 * @return The inflated layout
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View layout = inflater.inflate(R.layout.common_store_locator_listing_fragment_layout, container, false);
		ButterKnife.inject(this, layout);

		// The adapter starts with every store and is not attached to the list until setTopOffset
		// runs.
		adapter = new StoreLocatorRowAdapter(getActivity(), StoreManager.getInstance().getAllStores(), this);

		return layout;
	}

	@Override
	public final void onStoreSelected(final Store store) {
		// Only currentStore changes here; the preferred selectedStore is changed only through
		// selectStore.
		StoreManager.getInstance().currentStore = store;
		final Bundle bundle = new Bundle();
		bundle.putSerializable(Store.class.getCanonicalName(), store);
		final Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), StoreInformationActivity.class);
		// Started for a result with request code 1825, which the host activity receives.
		getActivity().startActivityForResult(intent, 1825);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

    /**
     * Called when the store button of a row is pressed. Selects the store directly when no preferred
     * store is set, otherwise asks for confirmation first.
     * @param store The store that's represented by the store row
     * @param button The button that is pressed
     */
	@Override
	public final void onStoreButtonClicked(final Store store, final Button button) {
		// If S2G:
		if (preferences.getBoolean("OnShop2Grow", false)) {
			// A store without S2G gets a warning first; choosing Yes selects it, and selectStore
			// then leaves the S2G flow.
			if (!store.isShop2Gro) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Reset is done in selectStore
								selectStore(store, button);
							}
						});

				// A null listener on No just closes the dialog.
				builder.setNegativeButton(R.string.alert_no, null);
				builder.setMessage(R.string.message_storeWithoutS2G);
				builder.setCancelable(false);
				builder.create().show();

			} else {
				confirmPreferredStore(store, button);
			}
		// If P2G:
		} else {
			final Store selectedStore = StoreManager.getInstance().selectedStore;

			// In P2G the first choice needs no confirmation, but replacing an existing one does.
			if (selectedStore == null) {
				selectStore(store, button);
			} else {
				confirmPreferredStore(store, button);
			}
		}
	}

	@Override
	public final void setTopOffset(final int offset) {
		final View headerView = new View(getActivity());
		// A blank, non-selectable header pushes the first row down by offset pixels; it is added
		// before setAdapter, which older ListView versions require.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, offset));
		storeListingListView.addHeaderView(headerView, null, false);
		storeListingListView.setAdapter(adapter);
	}

	@Override
	public final void onDestroyView() { // Clean up memory
	    super.onDestroyView();
	    // Releases the injected ListView reference through the generated reset.
	    ButterKnife.reset(this);
	}

	@Override
	public final void onListingUpdated() {
		// This is StoreManager's own list, so the filtering and sorting below change it in place
		// for anyone else reading it.
		final List<Store> listToUse = StoreManager.getInstance().stores;
		final Store currentStore = StoreManager.getInstance().selectedStore;

		adapter.clear();

		final List<Store> copyList = new ArrayList<Store>();
		boolean foundCurrentStore = false;

		// the selected store is always listed first
		if (currentStore != null) {
			adapter.add(currentStore);
			foundCurrentStore = true;
		}

        for (Store store : listToUse) {
			// Stores with a negative distance are dropped, while 0 and above are kept.
			if (store.distance >= 0) {
				copyList.add(store);
			}
		}

		listToUse.clear();
		listToUse.addAll(copyList);

		// sort by distance, or by name when a distance is unknown
		Collections.sort(listToUse, new Comparator<Object>() {
			// Example: distances 2.5, 0 (name "B"), 1.0 and 0 (name "A") sort as 1.0, 2.5, A, B.
			public int compare(final Object object1, final Object object2) {
				final Store store1 = (Store) object1;
				final Store store2 = (Store) object2;

				// A distance of 0 counts as unknown: such stores come after those with a known
				// distance and are ordered by name among themselves.
				if (store1.distance > 0 && store2.distance > 0) {
					return store1.distance < store2.distance ? -1 : store1.distance > store2.distance ? 1 : 0;
				} else if (store1.distance > 0) {
					return -1;
				} else if (store2.distance > 0) {
					return 1;
				} else {
					return store1.name.compareTo(store2.name);
				}
			}
		});

        for (Store store2 : listToUse) {
			// Skips the selected store because it was already added first; foundCurrentStore keeps
			// a null currentStore from being dereferenced.
			if (!foundCurrentStore || !store2.storeId.equals(currentStore.storeId)) {
				adapter.add(store2);
			}
		}

		adapter.notifyDataSetChanged();
		// Scrolls to position 0, which is the header once setTopOffset has run.
		storeListingListView.setSelectionFromTop(0, 0);
	}
}
