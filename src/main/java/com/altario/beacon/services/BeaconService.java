/*
 * Runs a repeating Bluetooth LE scan cycle: each cycle starts a scan on a new thread, collects
 * distinct beacons into a shared synchronized list for five seconds, then stops the scan, sorts
 * the list by accuracy and looks for a beacon matching the store beacon. When the matching beacon
 * differs from the previous cycle's match, it sends a notification request to the proximity web
 * service, passing this service as the delegate whose onNotificationReceived broadcasts a
 * proximity intent. After each cycle, or when a scan fails to start, the next cycle is posted
 * three seconds later. onStartCommand must run first, since it sets storeBeacon, scanHandler and
 * bluetoothAdapter; onDestroy cancels pending posts and stops the scan.
 */
package com.altario.beacon.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.altario.beacon.BluetoothCrashResolver;
import com.altario.beacon.R;
import com.altario.beacon.Utils;
import com.altario.beacon.access.managers.WebServiceManagerNotificationApi;
import com.altario.beacon.business.BeaconManager;
import com.altario.beacon.business.ConfigurationManager;
import com.altario.beacon.business.NotificationManager;
import com.altario.beacon.callback.NotificationDelegate;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.model.Notification;
import com.altario.scan.access.VolleyStringRequest;
import com.altario.scan.access.WebServiceManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressLint("Registered")
public class BeaconService extends Service implements NotificationDelegate {

	BluetoothAdapter bluetoothAdapter;
	Handler scanHandler;
	/**
	 * Created when the service object is built, so its posts run on that thread's looper; every
	 * restart of the scan cycle is posted here.
	 */
	Handler restartHandler = new Handler();
	BluetoothCrashResolver crashResolver;
	/**
	 * storeBeacon is the target read from BeaconManager on each start command; matchedBeacon holds
	 * the last cycle's match, so the same beacon does not trigger a second notification request.
	 */
	Beacon storeBeacon, matchedBeacon;
	/**
	 * Built lazily and cached so that startLeScan and stopLeScan receive the identical callback
	 * instance, which stopLeScan needs to stop that scan.
	 */
	private Object scanCallback;

	/**
	 * Written by the scan callback and read by the evaluation runnable; every iteration over it is
	 * wrapped in synchronized(scannedBeacons), as a synchronized list requires.
	 */
	final List<Beacon> scannedBeacons = Collections
			.synchronizedList(new LinkedList<Beacon>());

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	final Object getScanCallback() {
		if (this.scanCallback == null) {
			this.scanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(BluetoothDevice device, int rssi,
						byte[] scanRecord) {

					Beacon beacon = Beacon.fromScanData(scanRecord, rssi,
							device);
					boolean equals = false;
					synchronized (scannedBeacons) {
						// The loop runs to the end without breaking; equals becomes true once any
						// listed beacon equals the new one, so for a repeated beacon only its
						// first reading in the cycle is kept.
						for (Beacon candidateBeacon : scannedBeacons) {
							equals = candidateBeacon.equals(beacon) ? true
									: equals;
						}

						// Only a non-null result that is not already listed and passes isBeacon is
						// stored.
						if (beacon != null && !equals) {
							if (beacon.isBeacon()) {
								scannedBeacons.add(beacon);
							}

						}
					}

				}
			};
		}
		return this.scanCallback;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	final void startScanning() {
		// On older versions nothing is scheduled, so no cycle ever runs.
		if (Utils.isJellyBeanMr2OrLater()) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					if (bluetoothAdapter
							.startLeScan((LeScanCallback) getScanCallback())) {
						// Each successful start builds a new resolver and registers its receiver
						// for adapter state and discovery events; the evaluation step unregisters
						// it at the end of the cycle.
						crashResolver = new BluetoothCrashResolver(
								getApplicationContext());
						IntentFilter filter = new IntentFilter();
						filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
						filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
						filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
						crashResolver.context.registerReceiver(
								crashResolver.receiver, filter);
						Utils.logDebug("BluetoothCrashResolver",
								"started listening for BluetoothAdapter events");

						// Scan for a while, then evaluate the closest beacons found
						scanHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								// Must be the same cached instance that was passed to startLeScan,
								// or the scan would not stop.
								BluetoothAdapter.LeScanCallback cb = (LeScanCallback) getScanCallback();

								bluetoothAdapter.stopLeScan(cb);
								BluetoothCrashResolver resolver = crashResolver;
								resolver.context
										.unregisterReceiver(resolver.receiver);
								Utils.logDebug("BluetoothCrashResolver",
										"stopped listening for BluetoothAdapter events");
								resolver.onListeningStopped();

								// Sorting is ascending by accuracy, so the beacon with the
								// smallest accuracy value is examined first.
								synchronized (scannedBeacons) {

									Collections.sort(scannedBeacons,
											new CustomComparator());

									// An empty scan forgets the previous match, so a beacon that
									// reappears later triggers a new request.
									if (scannedBeacons.size() == 0) {
										matchedBeacon = null;
									}

									// Captured before the loop because the loop may set
									// matchedBeacon to null before a later beacon matches.
									Beacon previousMatch = matchedBeacon;

									// A non-matching beacon sets matchedBeacon to null and the
									// loop goes on; the first matching beacon in sorted order wins
									// and ends the loop, so if none match, matchedBeacon ends as
									// null.
									for (Beacon beacon : scannedBeacons) {

										// A match needs a case-insensitive UUID match and a
										// proximity no greater than the store beacon's threshold;
										// for example, proximity 1 against a threshold of 2
										// matches, while 3 does not. A null storeBeacon matches
										// nothing.
										boolean beaconMatch = storeBeacon != null
												&& beacon
														.getUuid()
														.equalsIgnoreCase(
																storeBeacon
																		.getUuid())
												&& beacon.getProximity() <= storeBeacon
														.getWsProximity();

										boolean isSame = previousMatch != null
												&& previousMatch.equals(beacon);

										if (!beaconMatch) {
											Utils.logDebug(
													"beacons",
													"There were no beacons matching the store beacons");
											matchedBeacon = null;

										} else {
											Utils.logDebug(
													"beacons",
													"There was a beacon found matching the store data");
											if (!isSame) {
												NotificationManager nm = NotificationManager.INSTANCE;
												String userId = ConfigurationManager.INSTANCE.configuration
														.getUserId();
												
												// The web service is set up on demand with this
												// service as context when it is not yet ready.
												if(!WebServiceManager.INSTANCE.isReady()){
													WebServiceManager.INSTANCE.init(BeaconService.this);
												}
												
												WebServiceManagerNotificationApi api = WebServiceManagerNotificationApi.INSTANCE;
												NotificationManager.NotificationCallback callback = nm.new NotificationCallback(
														BeaconService.this);
												
												// Builds base URL +
												// "notification?major=M&minor=N&uuid=U&userId=I";
												// for example, major 7, minor 12 and uuid "ab-cd"
												// give
												// "...notification?major=7&minor=12&uuid=AB-CD&userId=...".
												// The %d slots require integer major and minor
												// values.
												String urlRequest = String
														.format(Locale
																.getDefault(),
																"%s%s?%s=%d&%s=%d&%s=%s&%s=%s",
																ConfigurationManager.INSTANCE.configuration.getProximityServiceURL("https://api.store.example/proximity/1.0/"), "notification",
																"major",
																beacon.getMajor(),
																"minor",
																beacon.getMinor(),
																"uuid",
																beacon.getUuid()
																		.toUpperCase(),
																"userId",
																userId);

												// Both the success and the error listener wrap the
												// same callback, so either outcome is reported
												// through it.
												VolleyStringRequest request = new VolleyStringRequest(
														urlRequest,
														WebServiceManager
																.buildHeaders(
																		ConfigurationManager.INSTANCE.configuration
																				.getProximityApiKey(),
																		"application/json"),
														api.new NotificationListener(
																callback),
														api.new NotificationErrorListener(
																callback));

												WebServiceManager.INSTANCE
														.send(request);
												
												Utils.logDebug("beacons",
														"REQUEST NOTIFICATION");
											}

											// Set even when the beacon is the same as before, so
											// the next cycle compares against the current nearest
											// match.
											matchedBeacon = beacon;
											break;
										}

									}

									if (scannedBeacons.size() > 0) {
										scannedBeacons.clear();
									}
								}

								// The next cycle starts three seconds after evaluation, so one
								// cycle is about five seconds of scanning plus a three-second
								// pause.
								restartHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										startScanning();
									}
								}, 3 * 1000);
							}
						}, 5 * 1000);
					} else {
						// startLeScan returned false: no resolver is registered and the whole
						// start is retried in three seconds.
						restartHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startScanning();
							}
						}, 3 * 1000);
					}
				}
			}).start();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.logDebug("beacons", "BEACON SERVICE STARTED");
		Utils.loadConfiguration(this, false);
		storeBeacon = BeaconManager.INSTANCE.storeBeacon;
		scanHandler = new Handler();
		// On supported versions START_STICKY is returned even when no adapter exists; otherwise
		// START_NOT_STICKY.
		if (Utils.isJellyBeanMr2OrLater()) {
			// Determine whether BLE is supported on the device.
			if (getPackageManager() != null && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Utils.logDebug("beacons",
						getResources().getString(R.string.ble_not_supported));
			}

			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();

			// Checks if Bluetooth is supported on the device.
			if (bluetoothAdapter == null) {
				Utils.logDebug("beacons", getResources().getString(
						R.string.error_bluetooth_not_supported));
			} else {
				startScanning();
				// Checked only after scanning has been started, and the result is only logged.
				if (!bluetoothAdapter.isEnabled()) {
					Utils.logDebug("beacons",
							"Bluetooth is disabled. Cannot scan for beacons. Send notification ");
				}
			}
			return START_STICKY;
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void onDestroy() {

		// Removing all pending posts on both handlers stops any queued evaluation or restart from
		// starting another cycle.
		scanHandler.removeCallbacksAndMessages(null);
		restartHandler.removeCallbacksAndMessages(null);

		if (Utils.isJellyBeanMr2OrLater() && bluetoothAdapter != null)
			bluetoothAdapter.stopLeScan((LeScanCallback) this.getScanCallback());

		super.onDestroy();
	}

	@Override
	public final void onNotificationReceived(Notification notif, String ipAddress,
			boolean isProximityEnabled) {
		// A broadcast goes out only when the notification and its message are both non-null,
		// tagged with the source "Beacon" and the configured package name.
		if (notif != null && notif.getMessage() != null) {
			sendBroadcast(Utils.buildProximityIntent(notif, ipAddress,
					"Beacon", ConfigurationManager.INSTANCE.configuration
							.getPackageName()));
		}
				
	}

	public class CustomComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Beacon p1 = (Beacon) o1;
			Beacon p2 = (Beacon) o2;
			// Orders by accuracy in ascending order, with equal values giving 0; for example, 0.8
			// against 2.5 gives -1, so 0.8 sorts first. Objects that are not Beacon throw
			// ClassCastException.
			return p1.getAccuracy() == p2.getAccuracy() ? 0
					: (p1.getAccuracy() > p2.getAccuracy() ? 1 : -1);
		}
	}
}
