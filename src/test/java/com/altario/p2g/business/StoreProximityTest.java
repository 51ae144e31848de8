/*
 * Plays the platform's part for the beacon module. Start-up is run against a StandInServer with
 * the device's last known location at store 101; the proximity alerts it registers are looked up
 * as PendingIntents and fired by hand, and each service those alerts start is built and run with
 * Robolectric. Tests then check the outcome: which alerts exist, the broadcasts carrying
 * ACTION_PROXIMITY_NOTIFICATION, a stopped BeaconService or a log line. setUp clears the state
 * that would otherwise carry over from an earlier test before startAtStore101 starts the app, so
 * the tests can run in any order.
 */
package com.altario.p2g.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.beacon.Utils;
import com.altario.beacon.business.BeaconManager;
import com.altario.beacon.business.NotificationManager;
import com.altario.beacon.model.Notification;
import com.altario.beacon.services.BeaconService;
import com.altario.beacon.services.GeofencingService;
import com.altario.beacon.services.ReceiveTransitionsIntentService;
import com.altario.common.MWGApp;
import com.altario.scan.access.WebServiceManager;
import com.altario.standin.StandInServer;
import com.google.android.gms.location.LocationServices;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * B1-B3: the geofences start-up registers around the nearest stores, the notification asked for on
 * entering a store's region or coming near its beacon, and the broadcast that hands it to the app's
 * notification receiver. The device stands at store 101; store 201 is 4.7 km away, 102 is 5.9 km.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreProximityTest {

    private StandInServer server;
    private MWGApp app;

    @Before
    public void setUp() throws Exception {
        // The server is started here but only handed to the app in startAtStore101, which each
        // test calls with its own configuration.
        server = StandInServer.start(0);
        // what outlives a test besides the app's own singletons: the enum singletons of the beacon
        // and scan modules, the local broadcasts and the geofencing stand-in's receiver
        com.altario.beacon.business.ConfigurationManager.INSTANCE.configuration = null;
        BeaconManager.INSTANCE.storeBeacon = null;
        NotificationManager.INSTANCE.storeId = null;
        WebServiceManager.INSTANCE.requestQueue = null;
        // LocalBroadcastManager keeps its instance in the static mInstance field; clearing it
        // drops receivers registered during earlier tests.
        forget(LocalBroadcastManager.class, null, "mInstance");
        // The receiver field belongs to the object behind LocationServices.GeofencingApi, so it is
        // cleared on that instance rather than as a static.
        forget(LocationServices.GeofencingApi.getClass(), LocationServices.GeofencingApi, "receiver");
    }

    @After
    public void tearDown() {
        // Only the server is stopped here; the singletons are cleared in setUp, so the next test
        // starts clean even after a failed one.
        server.stop();
    }

    /**
     * Sets a declared field to null by reflection, with owner null for a static field.
     * getDeclaredField finds only fields declared on type itself, not inherited ones, and throws
     * NoSuchFieldException for an absent name.
     */
    private static void forget(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /**
     * The app at store 101 with these app configuration values downloaded; start-up then starts the
     * beacon module, which starts GeofencingService.
     */
    private void startAtStore101(String... keysAndValues) throws Exception {
        app = AccountTestSupport.freshStartWith(server);
        // Arguments come in key and value pairs, so an odd count makes keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException; with none, nothing is set, as in the test where no
        // region is watched.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            ConfigurationManager.getInstance().setValue(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The location is set before start-up runs, since the regions registered depend on where
        // the device stands; it is stamped with the current time.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.8010);
        here.setLongitude(-89.6440);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Runs StartUpManager$2 on its own thread, then waits for it to start GeofencingService.
        new Thread(new StartUpManager$2(StartUpManager.getInstance())).start();
        Intent started = nextStartedService(GeofencingService.class);
        // Robolectric records a started service but does not run it, so the service is built from
        // the captured intent and given a start command; idling the main looper then runs the work
        // it posted.
        Robolectric.buildService(GeofencingService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStartedService(Class<?> service) throws Exception {
        // Intents for other service classes at the head of the queue are dropped while waiting, so
        // the wait ends only when the requested service is next; that intent is then taken off the
        // queue and returned.
        AppTestSupport.idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedService();
            if (next != null && !next.getComponent().getClassName().equals(service.getName())) {
                shadowOf(app).getNextStartedService();
            }
            return next != null && next.getComponent().getClassName().equals(service.getName());
        });
        return shadowOf(app).getNextStartedService();
    }

    /**
     * The platform's proximity alert for a region, as the geofencing stand-in registers it; null if
     * none. Robolectric's LocationManager fires no alerts, so the test plays the platform's part.
     */
    private PendingIntent alert(String requestId) {
        // The intent is rebuilt to equal the one registered for the region, with the same action,
        // package and a geofence URI carrying the request id, so the PendingIntent lookup matches
        // it.
        Intent alert = new Intent("com.google.android.gms.location.ACTION_PROXIMITY_ALERT").setPackage(app.getPackageName())
                .setData(Uri.fromParts("geofence", requestId, null));
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent when none is
        // registered, which is what lets tests assert that a region is not watched.
        return PendingIntent.getBroadcast(app, 0, alert, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    /** The platform reports entering or leaving the region; Play services hands it to the transitions service. */
    private void cross(String requestId, boolean entering) throws Exception {
        // Waits for the region's alert to be registered; FLAG_MUTABLE lets the
        // KEY_PROXIMITY_ENTERING extra given to send be filled into it.
        AppTestSupport.idleUntil(() -> alert(requestId) != null);
        alert(requestId).send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering));
        // Sending the alert only queues a start of the transitions service, which is then built
        // and run like GeofencingService.
        Intent transition = nextStartedService(ReceiveTransitionsIntentService.class);
        Robolectric.buildService(ReceiveTransitionsIntentService.class, transition).create().startCommand(0, 2);
    }

    /**
     * Filters every broadcast the app has sent, in sending order, down to proximity notifications;
     * the list is rebuilt on each call, so later sends show up.
     */
    private List<Intent> proximityBroadcasts() {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Utils.ACTION_PROXIMITY_NOTIFICATION.equals(sent.getAction())) {
                found.add(sent);
            }
        }
        return found;
    }

    private Intent nextProximityBroadcast() throws Exception {
        AppTestSupport.idleUntil(() -> !proximityBroadcasts().isEmpty());
        return proximityBroadcasts().get(0);
    }

    @Test
    public void withGeoEnabledTheNearestStoresRegionsAreWatched() throws Exception {
        startAtStore101("GeoEnabled", "true");

        // Once outer exists the store regions are checked: 101 and 201, 4.7 km away, each get a
        // region, while 102 at 5.9 km gets none.
        AppTestSupport.idleUntil(() -> alert("outer") != null);
        assertNotNull(alert("101/1/true/true"));
        assertNotNull(alert("201/1/true/false"));
        assertNull(alert("102/1/false/false"));
    }

    @Test
    public void withGeoAndBeaconsOffNoRegionIsWatched() throws Exception {
        startAtStore101();

        // the proximity service was not even asked for the stores
        assertNull(WebServiceManager.INSTANCE.requestQueue);
        // With no configuration values no outer region is registered either.
        assertNull(alert("outer"));
    }

    @Test
    public void enteringAStoreRegionBroadcastsItsNotificationToTheApp() throws Exception {
        startAtStore101("GeoEnabled", "true");
        cross("101/1/true/true", true);

        Intent broadcast = nextProximityBroadcast();
        // The broadcast is addressed to the app's own package, and the notification travels as a
        // Parcelable extra keyed by that package name.
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertEquals("101", broadcast.getStringExtra("currentStoreId"));
        // Geofence marks a region entry; a beacon sighting sets the Beacon extra instead, as a
        // later test shows.
        assertTrue(broadcast.getBooleanExtra("Geofence", false));
        Notification notification = broadcast.getParcelableExtra(app.getPackageName());
        assertEquals("welcome101", notification.getNotificationId());
        assertEquals("Welcome to Main Street! This week's circular is in.", notification.getMessage());
        assertEquals("circular", notification.getNotificationContent().getType());
        assertEquals("1", notification.getNotificationContent().getCircular().getPage());
    }

    @Test
    public void leavingAStoreRegionStopsTheBeaconScanAndAsksForNothing() throws Exception {
        startAtStore101("GeoEnabled", "true");
        cross("101/1/true/true", false);

        // A one-element array lets the lambda keep the intent it took, since getNextStoppedService
        // removes it from the queue.
        Intent[] stopped = {null};
        AppTestSupport.idleUntil(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(BeaconService.class.getName(), stopped[0].getComponent().getClassName());
        // inStore is written as 0 on leaving; the -1 default would show it was never written.
        assertEquals(0, app.getSharedPreferences(Utils.PREFERENCES, Context.MODE_PRIVATE).getInt("inStore", -1));
        // Leaving asks the notification service for nothing, so no proximity broadcast is sent.
        assertTrue(proximityBroadcasts().isEmpty());
    }

    @Test
    public void aStoreBeaconSeenNearAsksForItsNotification() throws Exception {
        // The BLE feature is declared before start-up, together with BeaconEnabled below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        startAtStore101("GeoEnabled", "true", "BeaconEnabled", "true");
        cross("101/1/true/true", true);
        // Waiting for the entry's broadcast first makes it element 0, so the beacon's broadcast is
        // the second one below.
        nextProximityBroadcast();

        // the store's beacon came with the entry; the scan starts
        Intent scan = nextStartedService(BeaconService.class);
        Robolectric.buildService(BeaconService.class, scan).create().startCommand(0, 3);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Waits until BeaconService has registered its LE scan callback; getSingleLeScanCallback
        // expects exactly one.
        AppTestSupport.idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // One advertisement is handed to the callback with an RSSI of -59, equal to the 1 m power
        // written into the record, with major 1 and minor 2.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(null, -59,
                iBeacon("E2C56DB5DFFB48D2B060D0F5A71096E0", 1, 2, -59));
        // the scan window ends and the nearest matching beacon is looked at
        AppTestSupport.idleUntil(() -> {
            // Each pass moves the main looper's clock on by one second so delayed scan work runs;
            // the wait ends once a second proximity broadcast exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return proximityBroadcasts().size() == 2;
        });
        Intent broadcast = proximityBroadcasts().get(1);
        assertTrue(broadcast.getBooleanExtra("Beacon", false));
        assertEquals("101", broadcast.getStringExtra("currentStoreId"));
        Notification notification = broadcast.getParcelableExtra(app.getPackageName());
        assertEquals("Fresh bread at the bakery: 2 for $5.", notification.getMessage());
        assertEquals("42", notification.getNotificationContent().getId());
    }

    @Test
    public void aNotificationServiceErrorIsLoggedAndNothingIsBroadcast() throws Exception {
        startAtStore101("GeoEnabled", "true");
        // store 201 has no notification: the service answers 404
        cross("201/1/true/false", true);

        // The failure shows only in the log under NotificationManager's class name, as a message
        // starting with the Volley error's class name.
        AppTestSupport.idleUntil(() -> logged("NOTIFICATION REQUEST FAILED com.android.volley.ServerError"));
        assertTrue(proximityBroadcasts().isEmpty());
    }

    private static boolean logged(String start) {
        // Matched by prefix, since the logged message may carry more after the error's name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NotificationManager.class.getName())) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with UUID, major, minor and power at 1 m. */
    private static byte[] iBeacon(String uuid, int major, int minor, int txPower) {
        // 30 bytes in all: the 9-byte head at 0-8, the 16 UUID bytes at 9-24, major at 25-26,
        // minor at 27-28 and the power byte at 29.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte, so uuid must be 32 hex characters without
            // dashes; a shorter string throws StringIndexOutOfBoundsException and a non-hex one
            // NumberFormatException. The cast wraps values above 0x7f to negative bytes with the
            // same bits.
            record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are written high byte first and only their low 16 bits are kept, so
        // major 1 becomes 0x00, 0x01.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        // txPower -59 is stored as its two's-complement byte.
        record[29] = (byte) txPower;
        return record;
    }
}
