package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.SplashActivity;
import com.altario.p2g.business.StoreManager;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The store locator: stores found by city or near the device, the radius, my store, the map. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // the screens are opened after the launcher screen, which clears this flag
        AppTestSupport.freshStart("StoreLocatorServiceURL", server.baseUrl() + "stores/", "StoreApiKey", "store-key",
                "ChainID", "1", "StoreLocatorUnitOfMeasure", "mi", "StoreLocatorRadius", "10",
                "StoreLocatorMaxRadius", "50", "DisableS2G", "true").initialized = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Puts the device at this place, with location on and allowed. */
    static void deviceAt(double latitude, double longitude) {
        // Grants both location permissions, enables location and the network provider, then
        // delivers a fix stamped with the current time.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    static ListAdapter rows(StoreLocator locator) {
        ListAdapter adapter = ((ListView) locator.findViewById(R.id.store_locator_list)).getAdapter();
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter.
        // Unwrapping it lets positions index the stores directly.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static List<String> listed(StoreLocator locator) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = rows(locator);
        // A null adapter gives an empty list, so waits can poll before any result exists.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Store) adapter.getItem(i)).name);
        }
        return names;
    }

    static StoreLocator searched(String term) throws Exception {
        final StoreLocator locator = Robolectric.buildActivity(StoreLocator.class).setup().get();
        // The search is started the way the keyboard would start it, with the GO editor action.
        locator.searchEditText.setText(term);
        locator.searchEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppTestSupport.idleUntil(() -> !listed(locator).isEmpty());
        return locator;
    }

    private static String alertShown(final String expected) throws Exception {
        // Waits for the expected message, not just for any alert, because an earlier alert may
        // still be the latest one.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Builds the row at that position and clicks its set-as-my-store button.
     */
    static void setAsMyStore(StoreLocator locator, int row) {
        ((Button) rows(locator).getView(row, null, null).findViewById(R.id.storeLocator_setAsMyStore_button)).performClick();
    }

    @Test
    public void searchByCityListsThatCitysStoresOnly() throws Exception {
        // Only the two Springfield stores are listed, in this order.
        assertEquals(Arrays.asList("Springfield Main Street", "Springfield Westside"), listed(searched("Springfield, IL")));
        // the search's spinner closes with its answer
        assertFalse(AppTestSupport.spinnerShowing());
    }

    @Test
    public void theStoresOneServiceFoundAreListedThoughTheOthersNoneFoundComesLast() throws Exception {
        // Turning online shopping on makes the search query two services. The latch, counted down
        // once, holds the online service's request.
        ConfigurationManager.getInstance().setValue("DisableS2G", "false");
        CountDownLatch firstHandled = new CountDownLatch(1);
        StandInServer.HELD.put("mwgservice=Shop2Gro", firstHandled);
        final StoreLocator locator = Robolectric.buildActivity(StoreLocator.class).setup().get();
        locator.searchEditText.setText("Peoria, IL");
        locator.searchEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
        // the online service has no store in Peoria: its 404 is let through once the other's stores are handled
        AppTestSupport.idleUntil(() -> StoreManager.getInstance().serviceIndex == 1);
        firstHandled.countDown();
        // The wait ends either on listed stores or on an answer, so a failed search does not hang
        // here.
        AppTestSupport.idleUntil(() -> !listed(locator).isEmpty() || AppTestSupport.latestAnswer() != null);
        // Peoria's stores come from the other service, in the order they are served.
        assertEquals(Arrays.asList("Peoria Heights", "Peoria Downtown"), listed(locator));
    }

    @Test
    public void searchNearTheDeviceListsTheNearbyStoresInDistanceOrder() throws Exception {
        deviceAt(39.7990, -89.6440);
        final StoreLocator locator = Robolectric.buildActivity(StoreLocator.class).setup().get();
        AppTestSupport.idleUntil(() -> !listed(locator).isEmpty());
        // All three nearby stores are listed, nearest first.
        assertEquals(Arrays.asList("Springfield Main Street", "Springfield Westside", "Chatham"), listed(locator));
    }

    @Test
    public void aNarrowerRadiusSearchesAgainAndIsKept() throws Exception {
        deviceAt(39.7990, -89.6440);
        final StoreLocator locator = Robolectric.buildActivity(StoreLocator.class).setup().get();
        AppTestSupport.idleUntil(() -> listed(locator).size() == 3);
        SeekBar slider = locator.rangeSeekBar;
        slider.setProgress(1);
        // setProgress does not fire onStopTrackingTouch, so the listener is called directly, as
        // when a drag ends.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        AppTestSupport.idleUntil(() -> listed(locator).size() == 2);
        assertEquals(Arrays.asList("Springfield Main Street", "Springfield Westside"), listed(locator));
        // Slider position 1 keeps a radius of 5 both in the preferences and in the configuration.
        assertEquals("5", DataUtils.getAppPreferences().getString("StoreRadius", ""));
        assertEquals("5", ConfigurationManager.getInstance().getString("StoreLocatorRadius"));
    }

    @Test
    public void aSearchTermThatIsNeitherZipNorCityGetsTheCodesMessage() throws Exception {
        StoreLocator locator = Robolectric.buildActivity(StoreLocator.class).setup().get();
        // An empty term is neither a zip code nor a city.
        locator.searchEditText.setText("");
        locator.searchEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(locator.getString(R.string.message_storesSearchTermInvalid),
                alertShown(locator.getString(R.string.message_storesSearchTermInvalid)));
    }

    @Test
    public void noStoresFoundAndAWrongKeyShowTheirMessages() throws Exception {
        ActivityController<StoreLocator> controller = Robolectric.buildActivity(StoreLocator.class).setup();
        StoreLocator locator = controller.get();
        locator.searchEditText.setText("Nowhere, IL");
        locator.searchEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
        alertShown(locator.getString(R.string.message_getStoresServiceFailed));
        // The first alert is dismissed, so the one checked after recreate comes from the second
        // search.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ConfigurationManager.getInstance().setValue("StoreApiKey", "wrong-key");
        locator.searchEditText.setText("Springfield, IL");
        locator.searchEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
        alertShown(locator.getString(R.string.message_connectionError));
        // A rejected key shows the connection error and leaves the list empty.
        assertEquals(new ArrayList<String>(), listed(locator));

        // turning the device closes the alert with the screen it belonged to
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        controller.recreate();
        assertFalse(alert.isShowing());
    }

    @Test
    public void choosingMyStoreStoresItAndTheNextStartUsesIt() throws Exception {
        final StoreLocator locator = searched("Springfield, IL");
        setAsMyStore(locator, 0);

        // Choosing the store starts HomeActivity straight away.
        assertEquals(HomeActivity.class.getName(), shadowOf(locator).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", DataUtils.getAppPreferences().getString("StoreId", ""));
        assertEquals("GRCR101", DataUtils.getAppPreferences().getString("PseudoStoreId", ""));
        AppTestSupport.idleUntil(() -> ApplicationDatabaseAdapter.getInstance().findStoreById("101") != null);

        // Drains the intents started so far, since getNextStartedActivity removes one per call.
        while (shadowOf(locator).getNextStartedActivity() != null) {
            // the screens this test opened
        }
        AppTestSupport.freshStart();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After a fresh start, the splash goes to HomeActivity with the saved store selected.
        assertEquals(HomeActivity.class, AppTestSupport.followStart(splash).getClass());
        assertEquals("Springfield Main Street", StoreManager.getInstance().selectedStore.name);
    }

    @Test
    public void myStoreIsLinkedToItsOnlineSisterStore() throws Exception {
        final StoreLocator locator = searched("Springfield, IL");
        // Waits until the search's stores are saved before online shopping is turned on and the
        // store is chosen.
        AppTestSupport.idleUntil(() -> ApplicationDatabaseAdapter.getInstance().findStoreById("101") != null);
        ConfigurationManager.getInstance().setValue("DisableS2G", "false");
        setAsMyStore(locator, 0);

        // Store 201 is saved, and store 101's sisterStoreId points at it.
        AppTestSupport.idleUntil(() -> ApplicationDatabaseAdapter.getInstance().findStoreById("201") != null
                && "201".equals(ApplicationDatabaseAdapter.getInstance().findStoreById("101").sisterStoreId));
        assertEquals("Springfield Online", StoreManager.getInstance().getSisterStore().name);
    }

    @Test
    public void inShoppingModeAnOnlineStoreIsChosenToShopThere() throws Exception {
        ConfigurationManager.getInstance().setValue("DisableS2G", "false");
        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", true).commit();
        StoreLocator locator = searched("Springfield, IL");
        // In shopping mode, the online store is listed among the physical ones.
        assertEquals(Arrays.asList("Springfield Main Street", "Springfield Online", "Springfield Westside"), listed(locator));

        setAsMyStore(locator, 1);
        // Row 1 is the online store, and choosing it asks for confirmation. Idling runs the answer
        // before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(S2GFeaturedActivity.class.getName(), shadowOf(locator).getNextStartedActivity().getComponent().getClassName());
        // The online store's id 201 becomes the saved StoreId.
        assertEquals("201", DataUtils.getAppPreferences().getString("StoreId", ""));
    }

    @Test
    public void theMapShowsTheStoresFound() throws Exception {
        StoreLocator locator = searched("Springfield, IL");
        locator.findViewById(R.id.storeLocator_map_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        GoogleMap map = ((SupportMapFragment) locator.getSupportFragmentManager().findFragmentById(R.id.store_locator_mapView)).getMap();
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<String> titles = new ArrayList<String>();
        // The private markers list is read by reflection, with an unchecked cast to List of
        // Marker.
        for (Marker marker : (List<Marker>) field.get(map)) {
            titles.add(marker.getTitle());
        }
        // Only the two listed stores get markers, in list order.
        assertEquals(Arrays.asList("Springfield Main Street", "Springfield Westside"), titles);
        // The camera centres between the two stores' latitudes: (39.8010 + 39.7700) / 2 = 39.7855,
        // within 0.001.
        assertEquals((39.8010 + 39.7700) / 2, map.getCameraPosition().target.latitude, 0.001);
    }
}
