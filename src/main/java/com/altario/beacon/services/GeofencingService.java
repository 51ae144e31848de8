/*
 * Keeps a set of Google Play Services geofences around the device: one for each nearby store plus
 * an enclosing outer region. onStartCommand connects the shared GoogleServicesLocationManager
 * client and registers the local broadcast receiver. onConnected then removes earlier geofences
 * and takes either the last known location or a single fresh fix, and both paths download stores
 * through StoreManager. onStoresReceived turns the stores into geofences for GeofenceRequester;
 * the receiver reacts to the resulting transitions, and answers return through the delegate
 * callbacks. Leaving the outer region reconnects the client and restarts the cycle.
 */
package com.altario.beacon.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.altario.beacon.R;
import com.altario.beacon.Utils;
import com.altario.beacon.Utils.REMOVE_TYPE;
import com.altario.beacon.access.managers.WebServiceManagerNotificationApi;
import com.altario.beacon.access.managers.WebServiceManagerNotificationApi$3;
import com.altario.beacon.access.managers.WebServiceManagerNotificationApi$4;
import com.altario.beacon.business.BeaconManager;
import com.altario.beacon.business.ConfigurationManager;
import com.altario.beacon.business.NotificationManager;
import com.altario.beacon.business.NotificationManager$2;
import com.altario.beacon.business.StoreManager;
import com.altario.beacon.callback.BeaconDelegate;
import com.altario.beacon.callback.NotificationDelegate;
import com.altario.beacon.callback.StoreLocatorDelegate;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.GeofenceModel;
import com.altario.beacon.model.Notification;
import com.altario.beacon.model.Store;
import com.altario.beacon.model.Stores;
import com.altario.beacon.services.geofence.GeofenceRemover;
import com.altario.beacon.services.geofence.GeofenceRequester;
import com.altario.p2g.business.GoogleServicesLocationManager;
import com.altario.scan.access.VolleyStringRequest;
import com.altario.scan.access.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class GeofencingService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, BeaconDelegate, NotificationDelegate, StoreLocatorDelegate {
    /**
     * Package-private so the broadcast receiver logs under the same tag.
     */
    final static String TAG = GeofencingService.class.getName();

    // Store the current request
    private GeofenceRequester geofenceRequester;
    /**
     * Created in onCreate; its registered flag tracks whether it is attached to
     * LocalBroadcastManager.
     */
    private GeofencingService$GeofenceBroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;

    /**
     * Replaced with a new instance in onConnected whenever the receiver is registered.
     */
    private GeofenceRemover geofenceRemover;

    // The list of geofences remaining to be added
    private List<Geofence> geofenceList;

    /**
     * Set in onConnected or onLocationChanged and read when building geofences. The outer region is centred on it, so
     * it must be non-null before stores are processed.
     */
    Location lastLocation;

    @Override
    public void onConnectionSuspended(int i) {
        Utils.logDebug(TAG, "GEOFENCE SERVICE DISCONNECTED");
    }

    /**
     * One fix is enough: the client is dropped right after the first update. The location is
     * stored and used to fetch the stores.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Disconnecting after the first fix matches the single-update request made in onConnected.
        // lastLocation is assigned first, even when the fix is null, because onStoresReceived
        // reads it.
        GoogleServicesLocationManager.getInstance().disconnect();
        Utils.logDebug(TAG, "GEOFENCE LOCATION CHANGED");
        final Configuration config = ConfigurationManager.INSTANCE.configuration;
        // Stores are fetched only when beacons or geofence notifications are enabled; otherwise
        // the service holds a location but registers no geofences.
        if (location != null && (config.isBeaconEnabled() || config.isGeoEnabled())) {
            StoreManager.INSTANCE.download(this, this, lastLocation);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Utils.logDebug(TAG, "GEOFENCE SERVICE CONNECTED." + " SETUP GEO REGIONS");

        final GoogleServicesLocationManager locationManager = GoogleServicesLocationManager.getInstance();
        // Stays null when the client or provider is not set up yet. That null sends the flow to a
        // single location request below, whose answer starts the store download.
        lastLocation = locationManager.fusedLocationApi != null && locationManager.apiClient != null
                ? locationManager.fusedLocationApi.getLastLocation(locationManager.apiClient) : null;
        // The list is reused across connections; clearing it keeps geofences from an earlier
        // position from being added again in onStoresReceived.
        geofenceList.clear();

        // clear the regions registered through the requester's pending intent
        if (isPlayServicesAvailable()) {
            final GeofenceRemover remover = geofenceRemover;
            // Removal targets whatever was registered with the requester's pending intent rather
            // than a list of ids, so the ids need not be kept between runs.
            final PendingIntent pendingIntent = geofenceRequester.getPendingIntent();
            // A removal still in progress on this remover makes onConnected throw before any field
            // is changed.
            if (remover.inProgress) {
                throw new UnsupportedOperationException();
            }
            remover.removeType = REMOVE_TYPE.INTENT;
            remover.removeIntent = pendingIntent;
            // The remove type and intent are set before the remover's client is connected, so they
            // are in place when its callbacks run.
            remover.getApiClient().connect();
        }

        // Once the receiver is registered, fresh remover and requester objects replace the current
        // ones; the removal configured above stays with the previous remover, and onStoresReceived
        // adds through the new requester.
        if (broadcastReceiver.registered) {
            geofenceRemover = new GeofenceRemover(this);
            geofenceRequester = new GeofenceRequester(this);
        }

        if (lastLocation != null) {
            // A last known location is enough, so the client is dropped now instead of waiting for
            // updates.
            GoogleServicesLocationManager.getInstance().disconnect();

            final Configuration config = ConfigurationManager.INSTANCE.configuration;
            if (config.isBeaconEnabled()
                    || config.isGeoEnabled()) {

                StoreManager.INSTANCE.download(this, this, lastLocation);

            }
        } else {
            final GoogleServicesLocationManager updateManager = GoogleServicesLocationManager.getInstance();
            final LocationRequest request = LocationRequest.create();
            // Priority 100 is LocationRequest.PRIORITY_HIGH_ACCURACY; with one update the answer
            // arrives once in onLocationChanged, which disconnects the client.
            request.setPriority(100);
            request.setNumUpdates(1);
            // Without a client or provider no request is made, and nothing happens until the next
            // connection.
            if (updateManager.fusedLocationApi != null && updateManager.apiClient != null) {
                updateManager.fusedLocationApi.requestLocationUpdates(updateManager.apiClient,
                        request, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Utils.logDebug(TAG, "GEOFENCE CONNECTION FAILED");
    }

    @Override
    public void onBeaconReceived(Beacon beacon) {
        // A null beacon is still stored and BeaconService still starts; only the log line is
        // skipped.
        if (beacon != null) {
            Utils.logDebug(TAG, "RECEIVED BEACON UUID AND PROXIMITY FROM WS. START THE BEACON SERVICE"
                    + beacon.getUuid());
        }

        // Stored on the shared BeaconManager before BeaconService starts, so the beacon is already
        // in place when that service begins.
        BeaconManager.INSTANCE.storeBeacon = beacon;

        // Without a package manager or Bluetooth LE hardware the beacon is kept, but no scanning
        // service starts and the reason is only logged.
        if (getPackageManager() != null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Intent service = new Intent(this, BeaconService.class);
            startService(service);

        } else {
            Utils.logDebug(TAG, getResources().getString(R.string.ble_not_supported));
        }
    }

    @Override
    public void onNotificationReceived(final Notification notification, final String storeId, final boolean isGPSDisabled) {
        // When the callback reports GPS disabled, no broadcast is sent.
        if (isGPSDisabled) {
            return;
        }

        // Utils.buildProximityIntent builds the intent from the notification, the store id, the
        // source label Geofence and the configured package name; it goes out through the
        // system-wide sendBroadcast, not LocalBroadcastManager.
        this.sendBroadcast(Utils.buildProximityIntent(notification, storeId, "Geofence",
                ConfigurationManager.INSTANCE.configuration.getPackageName()));
    }

    @Override
    public void onStoresReceived(Stores stores, final boolean isGpsDisabled) {
        // A null result leaves the geofence list untouched and registers nothing.
        if (stores == null) {
            return;
        }

        int numberOfStores = 0;

        // With GPS disabled or an empty store list, the else branch registers only the outer
        // region.
        if (!isGpsDisabled && stores != null && !stores.getStores().isEmpty()) {

            // Only the first stores in list order get geofences; e.g. 30 stores with a maximum of
            // 20 give 20 store geofences plus the outer one.
            int maximumNumberOfStores = ConfigurationManager.INSTANCE.configuration
                    .getMaxNumberOfStores();

            numberOfStores = stores.getStores().size() > maximumNumberOfStores ?
                    numberOfStores = maximumNumberOfStores : stores.getStores().size();

            float radiusOuter = 0.0f;

            for (int i = 0; i < numberOfStores; i++) {
                Store store = stores.getStores().get(i);

                // The request id packs storeId/chainId/geoEnabled/beaconEnabled, e.g.
                // 42/7/true/false. ReceiveTransitionsIntentService splits it on slashes and
                // ignores ids that do not give exactly four parts. Each store geofence fires on
                // both enter and exit and never expires.
                final GeofenceModel geofence = new GeofenceModel(
                        String.format("%s/%s/%s/%s", store.getStore().getStoreId(), store.getStore().getChainId(), store.getStore().isGeoEnabled(), store.getStore().isBeaconEnabled()),
                        store.getStore().getLatitude(),
                        store.getStore().getLongitude(), store.getStore().getRadius(),
                        Geofence.NEVER_EXPIRE,
                        Geofence.GEOFENCE_TRANSITION_ENTER |
                                Geofence.GEOFENCE_TRANSITION_EXIT);

                geofenceList.add(geofence.toGeofence());


                final float[] distance = new float[1];
                // distanceBetween gives metres from the current position to the store, and the
                // next line keeps the largest.
                Location.distanceBetween(
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        store.getStore().getLatitude(),
                        store.getStore().getLongitude(),
                        distance);
                radiusOuter = radiusOuter < distance[0] ? distance[0] : radiusOuter;
            }
            // Centred on the device and reaching 50 metres past the farthest registered store:
            // stores at 300 m and 1200 m give a 1250 m radius. Only its exit is watched, and that
            // exit means the store set is out of date.
            final GeofenceModel geofenceOuter = new GeofenceModel(
                    "outer",
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(),
                    radiusOuter + 50,
                    Geofence.NEVER_EXPIRE, Geofence.GEOFENCE_TRANSITION_EXIT);
            geofenceList.add(geofenceOuter.toGeofence());

            // Store geofences and the outer region are added in one call, store geofences first.
            geofenceRequester.addGeofences(geofenceList);

        } else {

            //if there are no stores add only a big region
            if (lastLocation != null) {

                // With no stores the outer region is sized from the configured stores radius read
                // as whole kilometres, so "5" gives 5000 m; Integer.parseInt throws
                // NumberFormatException on a non-integer value.
                final GeofenceModel geofence = new GeofenceModel(
                        "outer",
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        Integer.parseInt(ConfigurationManager.INSTANCE.configuration
                                .getStoresRadius()) * 1000.0f,
                        Geofence.NEVER_EXPIRE, Geofence.GEOFENCE_TRANSITION_EXIT);
                geofenceList.add(geofence.toGeofence());

                geofenceRequester.addGeofences(geofenceList);
            }
        }

    }

    /**
     * Asks the web service for the store's notification when a store region is entered.
     */
    void requestNotification(final Transition transition, final String storeId, final boolean isGeoEnabled) {
        // Both the global geo flag and the store's flag from the geofence id must be true. Exit
        // transitions pass this check but fall to the default case, so only entering a store sends
        // a request.
        if (ConfigurationManager.INSTANCE.configuration.isGeoEnabled() && isGeoEnabled) {
            switch (transition) {
                case TRANSITION_ENTER_STORE: {
                    final NotificationManager notificationManager = NotificationManager.INSTANCE;
                    final String userId = ConfigurationManager.INSTANCE.configuration.getUserId();
                    // The chain id comes from the configuration, not from the geofence that fired.
                    final String chainId = ConfigurationManager.INSTANCE.configuration.getChainId();
                    // The shared web service manager is initialised lazily, with this service as
                    // context, before the first request.
                    if (!WebServiceManager.INSTANCE.isReady()) {
                        WebServiceManager.INSTANCE.init(this);
                    }
                    final WebServiceManagerNotificationApi notificationApi = WebServiceManagerNotificationApi.INSTANCE;
                    final NotificationManager$2 callback = new NotificationManager$2(notificationManager, this, storeId);
                    // Base URL plus "notification" and three query parameters: with base B, user
                    // u1, chain c1 and store 42 this gives
                    // Bnotification?userId=u1&chainId=c1&storeId=42.
                    final String url = String.format("%s%s?%s=%s&%s=%s&%s=%s",
                            ConfigurationManager.INSTANCE.configuration.getProximityServiceURL("https://api.example/proximity/1.0/"), "notification", "userId", userId,
                            "chainId", chainId, "storeId", storeId);
                    // Sends the proximity API key and a JSON content type as headers; success and
                    // error both pass through the notificationApi wrappers to the
                    // NotificationManager callback built for this store.
                    final VolleyStringRequest request = new VolleyStringRequest(url,
                            WebServiceManager.buildHeaders(ConfigurationManager.INSTANCE.configuration.getProximityApiKey(),
                                    "application/json"), new WebServiceManagerNotificationApi$3(notificationApi, callback),
                            new WebServiceManagerNotificationApi$4(notificationApi, callback));
                    WebServiceManager.INSTANCE.send(request);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Check if the Play services is available
     */
    public boolean isPlayServicesAvailable() {
        // Only ConnectionResult.SUCCESS counts; any other status, such as missing or outdated Play
        // Services, returns false.
        return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) ==
                ConnectionResult.SUCCESS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        Utils.logDebug(TAG, "onCreate");

        final GoogleServicesLocationManager locationManager = GoogleServicesLocationManager.getInstance();
        // Built here and stored on the shared GoogleServicesLocationManager with this service as
        // its connection callback, so later connect calls on that manager lead to onConnected.
        locationManager.apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        locationManager.fusedLocationApi = LocationServices.FusedLocationApi;


        Utils.loadConfiguration(this, true);

        // Instantiate a new geofence storage area
        geofenceList = new ArrayList<>();

        // Requester, remover, receiver and filter are created here; onStartCommand and onConnected
        // rely on onCreate having run first, which Android guarantees for started services.
        geofenceRequester = new GeofenceRequester(this);
        // Instantiate a Geofence remover
        geofenceRemover = new GeofenceRemover(this);
        broadcastReceiver = new GeofencingService$GeofenceBroadcastReceiver(this);
        // Create an intent filter for the broadcast receiver
        intentFilter = new IntentFilter();

        // Action for broadcast Intents that report successful addition of geofences
        intentFilter.addAction("com.altario.beacon.services.ACTION_GEOFENCES_ADDED");

        // Action for broadcast Intents that report successful removal of geofences
        intentFilter.addAction("com.altario.beacon.services.ACTION_GEOFENCES_DELETED");

        // Action for broadcast Intents containing various types of geofencing errors
        intentFilter.addAction("com.altario.beacon.services.ACTION_GEOFENCES_ERROR");

        intentFilter.addAction("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_ENTER");

        intentFilter.addAction("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_EXIT");

        intentFilter.addAction("com.altario.beacon.services.ACTION_OUTER_GEOFENCE_TRANSITION_EXIT");

        // An intent with no categories still matches a filter that lists one, so the category-free
        // broadcasts from ReceiveTransitionsIntentService are delivered.
        intentFilter.addCategory("com.altario.beacon.services.CATEGORY_LOCATION_SERVICES");

    }

    @Override
    public void onDestroy() {
        final GoogleServicesLocationManager locationManager = GoogleServicesLocationManager.getInstance();

        /*stop location updates*/
        if (locationManager.fusedLocationApi != null && locationManager.apiClient != null
                && locationManager.apiClient.isConnected()) {
            // Updates are removed only on a connected client, covering a single-fix request that
            // may still be pending.
            locationManager.fusedLocationApi.removeLocationUpdates(locationManager.apiClient, this);
        }

        locationManager.disconnect();

        // Unregistering and clearing the flag lets a later onStartCommand register this receiver
        // again.
        if (broadcastReceiver != null && broadcastReceiver.registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver.registered = false;
        }

        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.logDebug(TAG, "onstartCommand");

        if (isPlayServicesAvailable()) {
            // Each start command reconnects, which leads through onConnected to a fresh store
            // download and geofence set.
            GoogleServicesLocationManager.getInstance().connect();
            // The flag keeps repeated start commands from registering the receiver twice.
            if (!broadcastReceiver.registered) {
                // Register the broadcast receiver to receive status updates
                LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
                broadcastReceiver.registered = true;
            }
            // START_STICKY asks the system to recreate the service after it is killed.
            return START_STICKY;
        } else {
            // Without Play Services no geofence can be registered, so the service stops itself and
            // asks not to be recreated.
            stopSelf();
            return START_NOT_STICKY;
        }

    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(getApplicationContext(),
                GeofencingService.class);
        // setPackage limits the restart intent to this app.
        restartService.setPackage(getPackageName());

        // setExact needs API 19 (KitKat); on older versions no restart is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1, restartService,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(
                    Context.ALARM_SERVICE);
            // Starts the service again one second after the task is removed; ELAPSED_REALTIME does
            // not wake the device, so the start may wait until it is awake.
            alarmService.setExact(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000, pi);
            super.onTaskRemoved(rootIntent);
        }
    }


}
