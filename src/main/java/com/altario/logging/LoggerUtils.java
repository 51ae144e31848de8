package com.altario.logging;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.altario.logging.access.VolleyWebServiceManager;
import com.altario.logging.access.WSManagerErrorEventApi;
import com.altario.logging.utlis.Utils;
import com.altario.p2g.business.GoogleServicesLocationManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that supplies network, location and universal parameters to Logger and receives Google
 * Play connection and location callbacks.
 */
public class LoggerUtils implements LoggerDataSource,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	LocationListener
{
	//********************************************************************************************************************************
	// Private properties
	// ------------------------------

	// Singleton instance
	private static LoggerUtils instance;

	// Application context
	private static Context context;

	// Universal parameters
	private Map<String,String> apiParams;

	// GPS location
	private static String gpsLocation;

	//********************************************************************************************************************************
	private LoggerUtils() {
		super();
	}

	/**
	 * Singleton of LoggerUtils.
	 * @return LoggerUtils instance.
	 */
	public static LoggerUtils getInstance(Context context) {

		// Only the first call stores the context and starts location gathering, so a context
		// passed later is ignored.
		if (instance == null) {
			instance = new LoggerUtils();
			LoggerUtils.context = context;

			// Start the process for gathering and updating location information.
			gpsLocation = null;
			GoogleServicesLocationManager locationManager = GoogleServicesLocationManager.getInstance();
			// This instance is both connection callback and failure listener, so onConnected and
			// onConnectionFailed below drive location state.
			locationManager.apiClient = new GoogleApiClient.Builder(LoggerUtils.context)
					.addConnectionCallbacks(instance)
					.addOnConnectionFailedListener(instance)
					.addApi(LocationServices.API)
					.build();
			locationManager.fusedLocationApi = LocationServices.FusedLocationApi;

			locationManager = GoogleServicesLocationManager.getInstance();
			Log.d("Location Updates", "Location client connect request\u2026");
			if (locationManager.fusedLocationApi != null && locationManager.apiClient != null) {
				// Asks the API client to connect; location is read or requested in onConnected
				// once the connection completes.
				locationManager.apiClient.connect();
			}
		}

		return instance;
	}

	/**
	 * Simple helper to return a required entry from the values map.
	 *
	 * @param key - entry key
	 * @param expectedType - expected entry type
	 * @return Entry value
	 *
	 * @throws Exception if the entry is missing or has another type
	 */
	private static Object getRequiredValue(Map<String, Object> values, String key, Class<?> expectedType) throws Exception {

		// A present key holding null is treated the same as a missing key.
		Object value = values.get(key);
		if (value == null) {
			throw new Exception("Value for key: " + key + " is missing");
		}
		if (!expectedType.isInstance(value)) {
			throw new Exception("Expected type for key: " + key + " is: " + expectedType.getCanonicalName() + " \n"
					+ " Found type: " + value.getClass().getCanonicalName());
		}

		return value;
	}

	/**
	 * Simple helper to return an optional string entry from the values map.
	 *
	 * @param key - entry key
	 * @return Entry value, or an empty string
	 *
	 */
	private static String getStringValue(Map<String, Object> values, String key) {

		// A missing key, a null value or a non-String value all yield an empty string, so callers
		// always get a non-null result.
		return (values.get(key) != null && String.class.isInstance(values.get(key))) ? (String)values.get(key) : "";
	}

	/**
	 * Save formatted Latitude and Longitude based on the given location.
	 * @param location - Location to set, or null to keep the current value.
	 */
	private static void updateGpsLocation(Location location) {

		if (location != null) {
			// Six decimals per coordinate, so a location at 40.1 and -74.25 is stored as
			// "40.100000, -74.250000".
			gpsLocation = String.format("%.6f, %.6f", location.getLatitude(), location.getLongitude());
		}
	}


	//********************************************************************************************************************************
	// LoggerDataSource Interface Methods
	// ------------------------------

	@Override
	public final Map<String, String> getActionParameters() {

		// Refresh the network state once the check period has elapsed.
		NetworkManager networkManager = NetworkManager.getInstance(context);
		// isRefreshDue is false whenever no positive period has been set by init, so the stored
		// values stay as they were until then.
		if (networkManager.isRefreshDue()) {
			// Fields are reset first so a disconnected device reports no stale IP address or SSID.
			networkManager.networkStatus = "Network Connection Not Available";
			networkManager.ipAddress = null;
			networkManager.ssid = null;
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) NetworkManager.context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				// Any connected type other than WiFi is reported as cellular and uses the first
				// non-loopback interface address.
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkManager.networkStatus = "Network Connection via WiFi";
					networkManager.ipAddress = NetworkManager.getWifiIpAddress();
					networkManager.ssid = NetworkManager.getWifiSsid();
				} else {
					networkManager.networkStatus = "Network Connection via Cellular";
					networkManager.ipAddress = NetworkManager.getDeviceIpAddress();
					networkManager.ssid = null;
				}
			}
			// Stamped even when no connection was found, so the next check waits a full period.
			networkManager.lastCheck = new Date();
		}

		Map<String, String> actionParams = new HashMap<String, String>();

		String networkStatus = NetworkManager.getInstance(context).networkStatus;
		if (networkStatus != null) {
			actionParams.put("KeyApiNetworkStatus", networkStatus);
		}

		String ipAddress = NetworkManager.getInstance(context).ipAddress;
		if (ipAddress != null) {
			actionParams.put("KeyApiNetworkIpAddress", ipAddress);
		}

		String ssid = NetworkManager.getInstance(context).ssid;
		if (ssid != null) {
			actionParams.put("KeyApiNetworkSsid", ssid);
		}

		// Returns null rather than an empty map when no network value is known.
		return actionParams.size() > 0 ? actionParams : null;
	}

	@Override
	public final Map<String, String> getTrackingParameters() {

		Map<String, String> trackingParams = null;

		// Stays null until a location fix has arrived, and again after a connection failure.
		if (gpsLocation != null) {
			trackingParams = new HashMap<String, String>();
			trackingParams.put("KeyApiGpsLocation", gpsLocation);
		}

		return trackingParams;
	}

	@Override
	public final Map<String, String> getUniversalParameters() {

		// Null until init has run.
		return apiParams;
	}

	//********************************************************************************************************************************
	// Logger Initialization
	// ------------------------------

	/**
	 * Initializes the logger from a set of settings configured by the host application,
	 * which must be defined as defaults in order to function properly.
	 *
	 * @param values - Map containing the settings values
	 * @throws Exception if a required value is missing or has another type
	 */
	public final void init(Map<String, Object> values) throws Exception {

		// Configuration parameters for the analytics logging manager.
		Map<String, Object> loggerParams = new HashMap<String, Object>();
		// Important - this first object is the main Android contextual wrapper.
		loggerParams.put("KeyLoggingContext", context);

		// GTM.
		loggerParams.put("KeyGtmContainerId", getRequiredValue(values, "GtmContainerId", String.class));

		// Google Universal Analytics.
		loggerParams.put("KeyUniversalAnalyticsId", getRequiredValue(values, "UniversalAnalyticsId", String.class));

		// Lotame Analytics.
		loggerParams.put("KeyLotameClientId", getRequiredValue(values, "LotameClientId", String.class));

		// Error Event Api.
		loggerParams.put("ErrorEventApiKey", getRequiredValue(values, "ErrorEventApiKey", String.class));
		// The Error Event Api's address, when the configuration names one.
		String errorEventApiUrl = getStringValue(values, "ErrorEventApiURL");
		if (!Utils.isBlankOrNull(errorEventApiUrl)) {
			WSManagerErrorEventApi.getInstance().baseUrl = errorEventApiUrl;
		}

		// Chain SDN.
		loggerParams.put("ChainSDN", getRequiredValue(values, "ChainSDN", String.class));

		// Premium.
		loggerParams.put("KeyPremiumId", getStringValue(values, "PremiumPropertyId"));

		// Universal parameter values.
		Map<String, String> universalParameters = new HashMap<String, String>();
		universalParameters.put("KeyApiAppId", getStringValue(values, "AppGuid"));
		universalParameters.put("KeyApiAppName", getStringValue(values, "AppName"));
		universalParameters.put("KeyApiUserId", getStringValue(values, "UserGuid"));
		universalParameters.put("KeyApiChainId", getStringValue(values, "ChainID"));
		universalParameters.put("KeyApiDeviceId", getStringValue(values, "DeviceGuid"));
		universalParameters.put("KeyApiStoreId", getStringValue(values, "StoreId"));
		universalParameters.put("KeyApiStoreGroupId", getStringValue(values, "StoreGroupID"));
		universalParameters.put("KeyApiAIG", getStringValue(values, "AIG"));
		universalParameters.put("KeyApiSessionGUID", getStringValue(values, "SessionGUID"));
		universalParameters.put("KeyApiAppVersion", Utils.getVersionName(context));
		universalParameters.put("KeyApiAppVersionCode", Utils.getVersionCode(context));
		// Universal values are replaced on every init call, even when the logger is already
		// initialized.
		apiParams = universalParameters;

		// Initialize the actual logger manager.
		Logger loggerManager = Logger.getInstance();
		loggerManager.setHostApplicationValues(loggerParams);

		// Apply delegate.
		loggerManager = Logger.getInstance();
		// Delegate, request queue, analytics and check period are set up only on the first
		// initialization; later calls only update host values and universal parameters.
		if (!loggerManager.isInitialized()) {
			loggerManager.dataSource = this;

			// Set up Volley web service client (if necessary).
			VolleyWebServiceManager webServiceManager = VolleyWebServiceManager.getInstance();
			// Reuses an existing queue so repeated setup does not create a second Volley queue.
			if (webServiceManager.requestQueue == null) {
				VolleyWebServiceManager.context = context;
				webServiceManager.requestQueue = Volley.newRequestQueue(VolleyWebServiceManager.context);
			}

			// Initialize the analytics manager (if necessary).
			loggerManager = Logger.getInstance();
			loggerManager.initializeAnalytics();

			// Set up network connectivity information.
			NetworkManager networkManager = NetworkManager.getInstance(context);
			// Throws if the period is missing, after the steps above have already been applied.
			networkManager.statusCheckPeriod = (String) getRequiredValue(values, "NetworkStatusCheckPeriod", String.class);
		}
	}

	//********************************************************************************************************************************
	// Google Play Connections
	// ------------------------------

	@Override
	public final void onConnectionFailed(ConnectionResult arg0) {
		// Clears the location so tracking parameters are omitted rather than reporting an old fix.
		gpsLocation = null;
	}

	@Override
	public final void onConnected(Bundle arg0) {
		// Connected to Google Play services!
		// Use the last known location, otherwise request location updates.
		GoogleServicesLocationManager locationManager = GoogleServicesLocationManager.getInstance();
		Location current;
		if (locationManager.fusedLocationApi != null && locationManager.apiClient != null) {
			current = locationManager.fusedLocationApi.getLastLocation(locationManager.apiClient);
			if (current != null) {
				Log.d("Location Updates", "Got a valid location");
			}
		}
		else {
			current = null;
		}

		// Updates are requested only when no last known location exists.
		if (current != null) {
			updateGpsLocation(current);
		}
		else {
			GoogleServicesLocationManager updatesManager = GoogleServicesLocationManager.getInstance();
			Log.d("Location Updates", "Location client updates request\u2026");
			LocationRequest request = LocationRequest.create();
			// Priority 102 is balanced power accuracy.
			request.setPriority(102);
			// A single update is requested through this instance, whose onLocationChanged refreshes
			// the stored location.
			request.setNumUpdates(1);
			if (updatesManager.fusedLocationApi != null && updatesManager.apiClient != null) {
				updatesManager.fusedLocationApi.requestLocationUpdates(updatesManager.apiClient, request, this);
			}
		}
	}

	/**
	 * Suspension leaves the stored location untouched.
	 */
	@Override
	public final void onConnectionSuspended(int arg0) {
	}

	//********************************************************************************************************************************
	// Google Play Location Update
	// ------------------------------

	@Override
	public final void onLocationChanged(Location location) {
		updateGpsLocation(location);
	}
}
