package com.altario.p2g.business;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * This class is aware of Android Google Locations API.
 */
public class GoogleServicesLocationManager {

	/**
	 * Lazily created by getInstance() and shared by every caller; there is no locking, so it
	 * assumes access from a single thread.
	 */
	private static GoogleServicesLocationManager instance;

	/**
	 * Stays null until initClient() runs; every method below checks this, so calling them before
	 * init does nothing rather than throwing.
	 */
	public GoogleApiClient apiClient;

	/*
	 * Fused location provider API.
	 */
	public FusedLocationProviderApi fusedLocationApi;

	private GoogleServicesLocationManager() {
	}

	/**
	 * Returns instance of the manager
	 * 
	 * @return instance of the manager
	 */
	public static GoogleServicesLocationManager getInstance() {
		// Creation is not synchronized; two threads racing here could each build a manager.
		if (instance == null) {
			instance = new GoogleServicesLocationManager();
		}
		return instance;
	}

	/**
	 * Initialize the client
	 * 
	 * @param context
	 *            activity context
	 * @param connectionListener
	 *            callback for connection
	 * @param connectionFailedListener
	 *            callback on connection failed
	 */
	public final void initClient(Context context, ConnectionCallbacks connectionListener, OnConnectionFailedListener connectionFailedListener) {
		// Each call replaces the previous client, so listeners attached to an earlier client stay
		// on that one and are not moved to the new one.
		apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(connectionListener).addOnConnectionFailedListener(connectionFailedListener).build();
		// Set together with apiClient, so both are null before initClient() and both are non-null
		// after it.
		fusedLocationApi = LocationServices.FusedLocationApi;
	}

	/**
	 * Removes a connection listener
	 * 
	 * @param connectionListener
	 *            callback for connection
	 * @param connectionFailedListener
	 *            callback on connection failed
	 */
	public final void removeConnectionListeners(ConnectionCallbacks connectionListener, OnConnectionFailedListener connectionFailedListener) {
		// Without a client there is nothing to detach from, so the call is silently ignored.
		if (apiClient != null) {
			apiClient.unregisterConnectionCallbacks(connectionListener);
			apiClient.unregisterConnectionFailedListener(connectionFailedListener);
		}
	}

	/**
	 * Requests regular updates
	 * 
	 * @param listener
	 *            callback
	 */
	public final void requestLocationUpdates(LocationListener listener) {
		/*
		 * Create a new location request.
		 */
		Log.d("Location Updates", "Location client updates request…");
		// A new request object is built on each call, so settings do not carry over between calls.
		LocationRequest request = LocationRequest.create();
		/*
		 * Set the request priority to balanced power accuracy
		 */
		request.setPriority(102);

		request.setNumUpdates(1);

		// Before initClient() the request is built and then dropped, and no updates are
		// registered.
		if (fusedLocationApi != null && apiClient != null) {
			fusedLocationApi.requestLocationUpdates(apiClient, request, listener);
		}
	}

	/**
	 * Connects the client
	 */
	public final void connect() {
		// The log line is written even when the call is skipped because no client exists.
		Log.d("Location Updates", "Location client connect request…");
		if (apiClient != null) {
			apiClient.connect();
		}
	}

	/**
	 * Removes updates
	 * 
	 * @param listener
	 *            callback
	 */
	public final void removeLocationUpdates(LocationListener listener) {
		// Listener removal is skipped unless the condition below holds, but disconnect() is still
		// attempted afterwards.
		Log.d("Location Updates", "Location client stop updates request…");
		// if the client is connected
		if (apiClient != null && apiClient.isConnected()) {
			// remove updates
			if (fusedLocationApi != null) {
				fusedLocationApi.removeLocationUpdates(apiClient, listener);
			}
		}
		// Stopping updates always ends with a disconnect attempt, so callers that want to keep the
		// client open should not use this method.
		disconnect();
	}

	/**
	 * Disconnects the client
	 */
	public final void disconnect() {
		Log.d("Location Updates", "Location client disconnect request…");
		// The same guard used in removeLocationUpdates keeps disconnect from acting on a client
		// that fails the check.
		if (apiClient != null && apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}

	/**
	 * Retrieves the last known location
	 * 
	 * @return the last known location
	 */
	public final android.location.Location getLastLocation() {
		// Null is returned both when the manager is not initialised and when the provider has no
		// fix yet; callers must handle both cases.
		android.location.Location location = null;
		if (fusedLocationApi != null && apiClient != null) {
			location = fusedLocationApi.getLastLocation(apiClient);
			if (location != null) {
				Log.d("Location Updates", "Got a valid location");
			}
		}
		return location;
	}

}
