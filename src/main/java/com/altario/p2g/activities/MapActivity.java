/*
 * Shows one store, passed in the intent, on a Google map together with its name, address, phone
 * and a directions button. The base location class reports back through three callbacks. A
 * position adds the user and store markers and fits the camera to both, an error shows the store
 * alone, and an unavailable position does nothing. On resume, when the map exists and the location
 * check passes, a progress dialog appears, and cancelling it stops updates and shows only the
 * store. The phone button asks for confirmation before dialling. The directions button hands a
 * maps URL from the last known location to the store to any app that can view it.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class MapActivity extends BaseLocationActivity {
	/**
	 * Set at the end of onCreate from the map fragment; onResume checks it for null before use.
	 */
	GoogleMap map;
	/**
	 * Read from the intent extra in onCreate and dereferenced immediately, so the extra must be
	 * present.
	 */
	Store store;
	/**
	 * Its width and height size the bounds used to fit both markers.
	 */
	View mapView;
	/**
	 * Separates the street address from the city, state and postal code line.
	 */
	private String lineSeparator = System.getProperty("line.separator");

	@Override
	protected final void handleLocation(Location location) {
		// Clears the progress dialog opened in onResume and any other dialog before drawing
		// markers.
		ActivityUtil.dismissProgressDialogForActivity(MapActivity.this);
		ActivityUtil.dismissDialogForActivity(MapActivity.this);
		// Show the users current location on the map
		final MarkerOptions startMarker = new MarkerOptions();

		startMarker.position(new LatLng(location.getLatitude(),
				location.getLongitude()));
		startMarker.icon(BitmapDescriptorFactory.defaultMarker());
		startMarker.title(getString(R.string.map_screen_current_location_overlay_title));
		map.addMarker(startMarker);

		// Now show the store's location on the map
		final MarkerOptions endMarker = new MarkerOptions();
		endMarker.position(new LatLng(store.latitude, store.longitude));
		endMarker.title(store.name);
		endMarker.snippet(store.address);
		map.addMarker(endMarker);
		// Set the zoom level for the map so that both locations show
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public final void onCameraChange(CameraPosition position) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(startMarker.getPosition());
				builder.include(endMarker.getPosition());
				CameraUpdate location = CameraUpdateFactory.newLatLngBounds(
						builder.build(), mapView.getWidth(),
						mapView.getHeight()
								- getResources().getInteger(
										R.integer.google_ads_height),
						getResources().getInteger(
								R.integer.map_zoom_padding));
				map.animateCamera(location, 3000);
				// Removing the listener after the first change means the camera is fitted only
				// once; the cast chooses the listener overload for null.
				map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) null);
			}
		});

	}

	@Override
	protected final void handleLocationError() {
		ActivityUtil.dismissDialogForActivity(MapActivity.this);
		// Show the store's location on the map
		final MarkerOptions storeMarker = new MarkerOptions();
		storeMarker.position(new LatLng(store.latitude, store.longitude));
		storeMarker.title(store.name);
		storeMarker.snippet(store.address);

		map.addMarker(storeMarker);
		// newLatLng changes only the camera target, so the current zoom is kept and there is no
		// animation.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(storeMarker
				.getPosition().latitude, storeMarker.getPosition().longitude)));

	}

	@Override
	public final int getLayoutResourceId() {
		return R.layout.common_map_screen;
	}

	@Override
	protected final void handleLocationUnavailable() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView title_bar_title_text = (TextView) findViewById(R.id.title_bar_title_text);
		title_bar_title_text.setText(getResources().getString(
				R.string.mapScreen_title_text));
		
		// The extra is keyed by Store's canonical class name.
		this.store = (Store) getIntent().getSerializableExtra(
				Store.class.getCanonicalName());
		
		TextView storeNameTextView = (TextView) findViewById(R.id.map_screen_store_name);
		storeNameTextView.setText(this.store.name);
		
		TextView storeAddressTextView = (TextView) findViewById(R.id.map_screen_store_address);
		// Two lines: the street address, then "city, state postalCode".
		storeAddressTextView.setText(this.store.address + lineSeparator +
				this.store.city + ", " + this.store.state + " " + this.store.postalCode);
		// The inherited nav-bar buttons do not apply to this screen.
		navBarCartBtn.setVisibility(View.GONE);
		navBarSearchBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);
		navBarAddBtn.setVisibility(View.GONE);
		navBarShoppingListBtn.setVisibility(View.GONE);
		mapView = (View) findViewById(R.id.mapview);
		Button phoneButton = (Button) findViewById(R.id.map_screen_store_phone);
		if (!DataUtils.isBlank(this.store.phone)) {
			// A 9-character number starting with '0' is grouped, e.g. "012345678" becomes "(01)
			// 234 5678"; any other non-blank number is shown as is, and a blank one leaves the
			// layout's text.
			if ((this.store.phone.charAt(0) == '0') && (this.store.phone.length() == 9)) {
					phoneButton.setText("(" + this.store.phone.substring(0, 2) + ") " + this.store.phone.substring(2, 5) + " " + this.store.phone.substring(5));
			} else {
					phoneButton.setText(this.store.phone);
			}
		}
		phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank phone makes the click do nothing.
				if (DataUtils.isBlank(store.phone)) {
					return;
				}
				String formattedNumber = store.phone;
				
				// 9-digit numbers starting with 0 are shown as (xx) xxx xxxx
				if ((store.phone.length() == 9) && (store.phone.charAt(0) == '0')) {
					formattedNumber = "(" + store.phone.substring(0, 2) + ") " + store.phone.substring(2, 5) + " " + store.phone.substring(5);
				}
			    // The message ends up as the confirmation text, a line break, the formatted number
			    // and "?"; OK dials the raw store.phone, not the formatted text.
			    String fullMessage = System.getProperty("line.separator");
			    AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
	        	builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog,
	        				int whichButton) {
						ActivityUtil.callPhoneNumber(MapActivity.this,
								store.phone);
	        		}
	        	});
	        	builder.setNegativeButton(R.string.alert_cancel, null);
	        	fullMessage = getString(R.string.message_callConfirmation) + fullMessage + formattedNumber + "?";
	        	builder.setMessage(fullMessage)
	        		    .setCancelable(false);
	        	AlertDialog alert = builder.create();
	        	alert.show();
			}
		});

		Button directionsButton = (Button) findViewById(R.id.storeLocator_direction_button);
		directionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// lastLocation comes from the base location class; without it, an alert is shown
				// instead of directions.
				if (lastLocation == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MapActivity.this);

					AlertDialog dialog = builder
							.setMessage(R.string.message_28)
							.setPositiveButton(R.string.alert_ok, null)
							.setCancelable(false).create();
					dialog.show();

				} else {
					// using start and end lat/lng comma-separated (e.g. saddr=40.718217,-73.998284 - daddr=35.455334,-97.505837)
					Uri uri = Uri
							.parse("http://maps.google.com/maps?saddr="
									+ lastLocation.getLatitude()
									+ ","
									+ lastLocation.getLongitude()
									+ "&daddr="
									+ MapActivity.this.store.latitude
									+ ","
									+ MapActivity.this.store.longitude);

					// ACTION_VIEW lets whichever installed app handles the maps URL open the
					// route.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(intent);
				}
			}
		});
		// Get a handle to the Map Fragment
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapview)).getMap();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean baseReturn = super.onKeyDown(keyCode, event);
		// The base handler always runs first; a long press of Menu is then reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}
		return baseReturn;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cancelling the location progress stops updates and falls back to showing only the store,
		// like handleLocationError.
		DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				stopLocationUpdates();
				if (map != null) {
					MarkerOptions marker = new MarkerOptions();
					marker.position(new LatLng(store.latitude, store.longitude));
					marker.title(store.name);
					marker.snippet(store.address);

					map.addMarker(marker);
					map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
							marker.getPosition().latitude,
							marker.getPosition().longitude)));
				}
			}
		};

		if (map != null) {
			// The progress dialog is shown only when the map exists and
			// checkPlayServicesAndLocation returns true.
			if (checkPlayServicesAndLocation()) {
				ActivityUtil.showMessageProgressDialog(
						MapActivity.this,
						getString(R.string.message_30), onCancel);
			}
		}
		// The page-load event is not logged while the activity is finishing.
		if(!this.isFinishing()){
			Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + MapActivity.class.getSimpleName()+ "</Name>" );
		}
	}

}
