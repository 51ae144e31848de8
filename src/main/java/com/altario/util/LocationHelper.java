/*
 * Drives a one-shot location lookup through GoogleServicesLocationManager and reports the outcome
 * to a delegate. ensureLocationEnabled checks Play services and the location-provider setting. It
 * then either connects, asks the user to open settings through a dialog, or shows an error dialog.
 * onConnected starts a 30-second LocationTimeoutTask, then uses the last known location or
 * requests updates. onLocationChanged stores the location, stops that timer and notifies the
 * delegate. The shared state is location, delegate and timeoutTimer.
 */
package com.altario.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.BaseActivity;
import com.altario.p2g.business.GoogleServicesLocationManager;
import com.altario.p2g.fragments.dialogs.GenericDialogFragment;
import com.altario.p2g.gui.delegates.LocationDelegate;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class for location services.
 * This class implements Google-specific location service clients.
 * 
 */
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, 
	GoogleApiClient.OnConnectionFailedListener, LocationListener {
    
    /**
     * Built once and reused, so repeated calls do not stack dialogs. Its buttons stay bound to the
     * first activity passed in.
     */
    private AlertDialog locationDialog;
    
    /**
     * May be null; every callback checks it before calling.
     */
    public LocationDelegate delegate;
    
    /**
     * Replaced on each onConnected call and cancelled once a location arrives.
     */
    public Timer timeoutTimer;
    public TimerTask timeoutTask;
    
	protected Location location;
	
	/**
	 * Ensures that device location is enabled.
	 * Checks for both Google services and device settings and displays a dialog prompt for an option to enable location services,
	 * if such are not available.  
	 * @return True if location services are enabled. False, otherwise.
	 */
	public final boolean ensureLocationEnabled(Activity activity) {
		boolean returnValue = true;
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (result == ConnectionResult.SUCCESS) {
			// Drops any current or pending connection so the connect call below starts from a
			// clean state.
			if (GoogleServicesLocationManager.getInstance().apiClient.isConnected() || 
					GoogleServicesLocationManager.getInstance().apiClient.isConnecting()) {
				GoogleServicesLocationManager.getInstance().disconnect();
			}
			String providerAllowed = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// The setting lists the enabled providers separated by commas and is blank when none
			// is enabled.
			boolean providerEnabled = !DataUtils.isBlank(providerAllowed); 
			if (providerEnabled) {
				// The progress dialog stays up until the timeout, a connection failure or a
				// suspension dismisses it.
				ActivityUtil.showProgressDialog(activity);
				GoogleServicesLocationManager.getInstance().connect();
			} else {
				if (locationDialog == null) {
					locationDialog = new AlertDialog.Builder(activity)
					.setMessage(R.string.register_store_alert_requestLocation_message)
					.setTitle(R.string.register_store_alert_requestLocation_title)
					.setPositiveButton(R.string.register_store_alert_requestLocation_positive, new PositiveClickListener(this, activity))
					.setNegativeButton(R.string.register_store_alert_requestLocation_negative, new NegativeClickListener(this))
					.setCancelable(false).create();
				}
				if (!locationDialog.isShowing()) {
					locationDialog.show();
				}
				returnValue = false;
			}
		} else {
			// The dialog uses request code 9000 for the resolution result.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, activity, 
					9000);
			GenericDialogFragment errorFragment = new GenericDialogFragment();
			if (errorDialog != null) {
				errorFragment.dialog = errorDialog;
			} else {
				errorFragment.dialog = new AlertDialog.Builder(activity).setMessage("Google Play Services are not installed on this device\n" +
						"or might not be available at this time!").setPositiveButton(activity.getString(R.string.alert_ok), null).create();
			}
			// The activity must be a BaseActivity, otherwise this cast throws ClassCastException.
			errorFragment.show(((BaseActivity)activity).getSupportFragmentManager(), "Location Updates");
			ActivityUtil.dismissProgressDialogForActivity(activity);
			returnValue = false;
		}
		return returnValue;
	}

	
	/**
	 * Gets current device location.
	 */
	public final Location getLocation() {
		return location;
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		// Suspension dismisses the progress dialog but does not notify the delegate.
		ActivityUtil.dismissProgressDialog();
		Log.d("Location Updates", "Location client disconnected!");
	}
	
	@Override
	public final void onLocationChanged(Location location) {
		this.location = location;
		Log.d("Location Updates", "Location has changed!");
		// Stops the timeout so LocationTimeoutTask does not fire after a location has arrived.
		DataUtils.cancelTimer(timeoutTimer);
		if (delegate != null) {
			delegate.onLocationChanged(location);
		}
	}

	@Override
	public final void onConnected(Bundle arg0) {
		Log.d("Location Updates", "Location client connected!");
		DataUtils.cancelTimer(timeoutTimer);
		timeoutTimer = new Timer();
		// If no location arrives within 30000 ms (30 seconds), LocationTimeoutTask removes updates
		// and reports the timeout.
		timeoutTimer.schedule(new LocationTimeoutTask(this), 30000);
		// A cached last location lets the delegate be answered at once, without waiting for an
		// update.
		location = GoogleServicesLocationManager.getInstance().getLastLocation();
		if (location != null) {
			DataUtils.cancelTimer(timeoutTimer);
			if (delegate != null) {
				delegate.onLocationChanged(location);
			}
		} else {
			// Updates come back through onLocationChanged, since this object is the listener.
			GoogleServicesLocationManager.getInstance().requestLocationUpdates(this);
		}
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		ActivityUtil.dismissProgressDialog();
		Log.d("Location Updates", "Location client connection failed!");
		if (delegate != null) {
			// Connection failure reaches the delegate through the same call that the timeout path
			// uses.
			delegate.onLocationSearchStarted();
		}
	}

}
