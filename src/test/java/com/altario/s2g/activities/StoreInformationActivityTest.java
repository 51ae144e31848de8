package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.p2g.activities.MapActivity;
import com.altario.standin.StandInServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A store's details, opened from the store locator's list: hours and phone, a call, directions. */
@RunWith(RobolectricTestRunner.class)
public class StoreInformationActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts the server on the same fixed port, so the stop in tearDown has to run
        // before the next test binds it again.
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

    /** Searches Springfield, IL and opens the first store of the list. */
    private static Activity detailsOfTheFirstStore() throws Exception {
        StoreLocator locator = StoreLocatorTest.searched("Springfield, IL");
        // The adapter builds the first row view, and clicking that view starts the details screen.
        StoreLocatorTest.rows(locator).getView(0, null, null).performClick();
        return AppTestSupport.followStart(locator);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheServedHoursAndPhone() throws Exception {
        Activity details = detailsOfTheFirstStore();
        assertEquals(StoreInformationActivity.class, details.getClass());
        assertEquals("Springfield Main Street", text(details, R.id.title_bar_title_text));
        assertEquals("Mon-Sat 7am-10pm\nSun 8am-8pm", text(details, R.id.store_details_hours_tv));
        assertEquals("217-555-0101", text(details, R.id.store_details_address_phone_tv));
    }

    @Test
    public void callingAsksFirstThenDialsTheStore() throws Exception {
        Activity details = detailsOfTheFirstStore();
        details.findViewById(R.id.store_details_phone_layout).performClick();
        // The dialog is posted to the main looper, so the looper is idled before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message is the confirmation string, the platform line separator, the phone
        // number and a question mark.
        assertEquals(details.getString(R.string.message_callConfirmation) + System.getProperty("line.separator") + "217-555-0101?",
                shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:217-555-0101", call.getDataString());
    }

    @Test
    public void directionsRunFromTheDeviceToTheStore() throws Exception {
        Activity details = detailsOfTheFirstStore();
        // The device location is set after the details screen opens and before the address click,
        // so the map can read it when it starts.
        StoreLocatorTest.deviceAt(39.7990, -89.6440);
        details.findViewById(R.id.storeLocator_details_address_relativeLayout).performClick();
        final Activity map = AppTestSupport.followStart(details);
        assertEquals(MapActivity.class, map.getClass());

        // the device's place and the store are marked once the location arrives
        final GoogleMap googleMap = ((SupportMapFragment) ((MapActivity) map).getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
        // GoogleMap has no public list of its markers, so the test reads its markers field by
        // reflection.
        final Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        // The size is 2 once both the device marker and the store marker are placed.
        AppTestSupport.idleUntil(() -> ((List<?>) markers.get(googleMap)).size() == 2);

        map.findViewById(R.id.storeLocator_direction_button).performClick();
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The device's 39.7990,-89.6440 appears here as 39.799,-89.644 because the trailing zeros
        // are dropped in the URL.
        assertEquals("http://maps.google.com/maps?saddr=39.799,-89.644&daddr=39.801,-89.644", directions.getDataString());
    }

    @Test
    public void leavingTheDetailsBeforeTheOnlineSisterStoreAnswersStillStoresIt() throws Exception {
        ConfigurationManager.getInstance().setValue("DisableS2G", "false");
        StoreLocator locator = StoreLocatorTest.searched("Springfield, IL");
        CountDownLatch sisterHeld = new CountDownLatch(1);
        // A request to this path blocks on the latch until countDown is called, which holds back
        // the sister store's answer.
        StandInServer.HELD.put("/store/201", sisterHeld);
        // The row is found by its store name, so the test does not rely on the store's position in
        // the list.
        StoreLocatorTest.rows(locator).getView(StoreLocatorTest.listed(locator).indexOf("Springfield Main Street"), null, null).performClick();
        final Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent, and the assignment inside the condition
        // captures it as soon as it is started.
        AppTestSupport.idleUntil(() -> (started[0] = shadowOf(locator).getNextStartedActivity()) != null);
        // The test builds the activity itself from that intent, so it holds the controller it
        // needs to destroy the screen.
        ActivityController<StoreInformationActivity> details = Robolectric.buildActivity(StoreInformationActivity.class, started[0]).setup();
        // the screen goes while its online sister store is still asked for
        details.pause().stop().destroy();
        sisterHeld.countDown();
        // The test waits until store 201 is in the database and no request is still open.
        AppTestSupport.idleUntil(() -> ApplicationDatabaseAdapter.getInstance().findStoreById("201") != null && AppTestSupport.noRequestPending());
    }
}
