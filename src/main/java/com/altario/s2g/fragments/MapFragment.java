/*
 * Shows the stores held by StoreManager as markers on a Google map, and opens the store
 * information screen when a marker's info window is tapped. refreshMarkers rebuilds everything: it
 * takes the store list, makes sure the selected store is in it, clears the map, adds one marker
 * per store and moves the camera to cover them. It runs on each resume and on every listing
 * update. The markers list is filled in the same order as stores, so an index in one matches the
 * other, and onInfoWindowClick relies on that.
 */
package com.altario.s2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.activities.StoreInformationActivity;
import com.altario.s2g.gui.misc.StoreListingListener;
import com.altario.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, StoreListingListener {

    /**
     * Null when getMap returns no map; onResume then skips all map work.
     */
    private GoogleMap map;
    /**
     * Filled by refreshMarkers in the same order as stores.
     */
    private List<Marker> markers;
    private List<Store> stores;

    private void refreshMarkers() {
		// This is the list object StoreManager holds, so the add of the selected store below also
		// changes that list; when it is empty, getAllStores is used instead.
		stores = StoreManager.getInstance().stores;

		if (stores.isEmpty()) {
			StoreManager.getInstance();
			stores = StoreManager.getAllStores();
		}

		Store currentStore = StoreManager.getInstance().selectedStore;

		if (currentStore != null) {
			boolean foundCurrentStore = false;
            for (Store store : stores) {
				if (currentStore.storeId.equals(store.storeId)) {
					foundCurrentStore = true;
				}
			}

			// make sure the selected store is shown as well
			if (!stores.isEmpty() && !foundCurrentStore) {
				stores.add(currentStore);
			}
		}

		if (map != null) {
			map.clear();
		}

		if (markers == null) {
			markers = new ArrayList<Marker>();
		} else {
			markers.clear();
		}

		if (!stores.isEmpty() && map != null) {
			
			com.google.android.gms.maps.model.LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder(); 

            for (Store store : stores) {
				MarkerOptions tempMarker = new MarkerOptions();
				tempMarker.position(new LatLng(store.latitude, store.longitude));

				tempMarker.title(store.name);
				tempMarker.snippet(store.address);

				Marker mapMarker = map.addMarker(tempMarker);
				markers.add(mapMarker);
                boundsBuilder.include(mapMarker.getPosition());
			}

            LatLngBounds bounds = boundsBuilder.build();

            CameraUpdate cameraUpdate;
            // One store: centre on it and keep the current zoom. Two or more: fit every marker
            // into a box the size of the display with 100 pixels of padding. The camera move
            // animates over 5000 ms.
            if (stores.size() == 1) {
                cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(stores.get(0).latitude, stores.get(0).longitude));
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 100);
            }

            map.animateCamera(cameraUpdate, 5000);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.common_store_locator_map_fragment_layout, container, false);

		// The map comes from a SupportMapFragment looked up by id in this fragment's
		// FragmentManager, not from the layout inflated above.
		SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.store_locator_mapView);
        map = fragment.getMap();

		return layout;
	}

	@Override
	public final void onInfoWindowClick(Marker marker) {
		Bundle bundleToSend = new Bundle();
        //Get the Store instance for the marker
        Store selectedStore = stores.get(markers.indexOf(marker));
        // The store is passed as a Serializable under Store's canonical class name, the same key
        // StoreLocatorListingFragment uses when it opens StoreInformationActivity.
        bundleToSend.putSerializable(Store.class.getCanonicalName(), selectedStore);

        //start the activity to show the store info for the selected store
        ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), StoreInformationActivity.class, false,
                bundleToSend, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The info-window listener and the markers are only set up when a map was obtained.
		if (map != null) {
			map.setOnInfoWindowClickListener(this);
			refreshMarkers();
		}
	}

	@Override
	public final void onListingUpdated() {
		refreshMarkers();
	}
}
