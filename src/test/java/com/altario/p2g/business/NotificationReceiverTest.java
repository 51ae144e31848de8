/*
 * Robolectric tests of how a proximity notification broadcast is shown, and what a tap on it
 * opens. receive parses a JSON notification, broadcasts it as if from the geofencing service for
 * store 101, runs the main looper and returns the first notification shown, or null. tapOpens
 * takes the last intent in the notification's content PendingIntent, which is the screen the tap
 * lands on. Each content type maps to its own screen and extras, and notifications are enabled
 * before each test so the off case can turn them off.
 */
package com.altario.p2g.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.altario.AccountTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.beacon.Utils;
import com.altario.common.MWGApp;
import com.altario.p2g.activities.AdLandingPageProductsActivity;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.CategoryListActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job B4: a store notification from the proximity module is shown, and its tap opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private StandInServer server;
    private MWGApp app;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, which is why the coupon wallet URL below is built from
        // server.baseUrl() instead of a fixed address.
        server = StandInServer.start(0);
        app = AccountTestSupport.freshStartWith(server);
        // Every test starts with notifications on; the off case switches them off itself.
        DataUtils.setNotificationEnabled(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The geofencing service's broadcast of a notification the proximity service sent for a store. */
    private Notification receive(String json) {
        com.altario.beacon.model.Notification notification = new Gson().fromJson(json, com.altario.beacon.model.Notification.class);
        // Store id 101 and source Geofence become the proximity store id and the GEOFENCE
        // notification type checked below.
        app.sendBroadcast(Utils.buildProximityIntent(notification, "101", "Geofence", app.getPackageName()));
        // The receiver runs on the main looper, so it must be idled before the notification
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first notification posted is checked, and null means nothing was shown.
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** The screen a tap on the notification opens (the last of the intents it starts). */
    private static Intent tapOpens(Notification shown) {
        // The PendingIntent may hold several intents as a back stack; the last one is the screen a
        // tap opens.
        Intent[] intents = shadowOf(shown.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void aNotificationIsShownAndItsTapOpensTheScreenItNames() {
        Notification shown = receive("{\"notificationId\":\"N1\",\"message\":\"Cookout deals inside\","
                + "\"notificationContent\":{\"type\":\"ad\",\"id\":\"SPRING-BBQ\"}}");
        assertEquals("Cookout deals inside", shadowOf(shown).getContentText().toString());
        Intent opens = tapOpens(shown);
        assertEquals(AdLandingPageProductsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("SPRING-BBQ", opens.getStringExtra("acid_key"));
        assertEquals("N1", opens.getStringExtra("notificationID"));
        assertEquals(TypeNotificationEnum.GEOFENCE, opens.getSerializableExtra("typeNotification"));
        assertEquals("101", DataUtils.getProximityStoreId());
    }

    @Test
    public void eachContentTypeOpensItsScreenWithItsId() {
        // A product notification also carries its circular, whose id is passed on with the item
        // id.
        Intent opens = tapOpens(receive("{\"notificationId\":\"N2\",\"message\":\"m\",\"notificationContent\":"
                + "{\"type\":\"product\",\"id\":\"103\",\"circular\":{\"id\":\"W51\",\"page\":\"1\"}}}"));
        assertEquals(ProductDetailsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("103", opens.getStringExtra("itemId"));
        assertEquals("W51", opens.getStringExtra("circularId"));

        opens = tapOpens(receive("{\"notificationId\":\"N3\",\"message\":\"m\",\"notificationContent\":{\"type\":\"recipe\",\"id\":\"42\"}}"));
        assertEquals(RecipeDetailsActivity.class.getName(), opens.getComponent().getClassName());
        // The recipe id arrives as the string "42" and is passed on as a long.
        assertEquals(42L, opens.getLongExtra("recipeId", 0));

        // a coupon opens the coupon wallet's page where one is configured, the coupon list otherwise
        String coupon = "{\"notificationId\":\"N4\",\"message\":\"m\",\"notificationContent\":{\"type\":\"coupon\",\"id\":\"C-77\"}}";
        // An empty CouponsURL sends the coupon to the coupon list with its id; once the URL is
        // set, the same coupon opens the browser.
        ConfigurationManager.getInstance().setValue("CouponsURL", "");
        opens = tapOpens(receive(coupon));
        assertEquals(CouponListingActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("C-77", opens.getStringExtra("couponId"));
        ConfigurationManager.getInstance().setValue("CouponsURL", server.baseUrl() + "wallet");
        assertEquals(BrowserActivity.class.getName(), tapOpens(receive(coupon)).getComponent().getClassName());
    }

    @Test
    public void aLaterNotificationForTheSameScreenOpensItsOwnItemAndACategoryWithoutIdTheCategories() {
        receive("{\"notificationId\":\"N8\",\"message\":\"m\",\"notificationContent\":{\"type\":\"recipe\",\"id\":\"42\"}}");
        // The second recipe notification must carry 43, not the 42 of the earlier one, so its
        // intent must not reuse stale extras.
        Intent opens = tapOpens(receive("{\"notificationId\":\"N9\",\"message\":\"m\",\"notificationContent\":{\"type\":\"recipe\",\"id\":\"43\"}}"));
        assertEquals(43L, opens.getLongExtra("recipeId", 0));

        // A category with no id opens the category list.
        opens = tapOpens(receive("{\"notificationId\":\"N10\",\"message\":\"m\",\"notificationContent\":{\"type\":\"category\"}}"));
        assertEquals(CategoryListActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void nothingIsShownForAnUnknownTypeOrWhenNotificationsAreOff() {
        // The unknown type survey posts nothing, and with notifications off even a valid recipe
        // posts nothing.
        assertNull(receive("{\"notificationId\":\"N5\",\"message\":\"m\",\"notificationContent\":{\"type\":\"survey\",\"id\":\"1\"}}"));
        DataUtils.setNotificationEnabled(false);
        assertNull(receive("{\"notificationId\":\"N6\",\"message\":\"m\",\"notificationContent\":{\"type\":\"recipe\",\"id\":\"42\"}}"));
    }

    @Test
    public void dismissingTheNotificationReportsItAcknowledged() throws Exception {
        Notification shown = receive("{\"notificationId\":\"N7\",\"message\":\"m\",\"notificationContent\":{\"type\":\"recipe\",\"id\":\"42\"}}");
        // The same events list is read before and after, so the test relies on it showing events
        // added later.
        List<Map<String, Object>> events = TagManager.getInstance(app).getDataLayer().getEvents();
        int before = events.size();
        // The delete intent is what fires when the notification is dismissed, and it logs a
        // Dismissed acknowledgement event.
        shown.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.size() > before);
        Map<String, Object> event = events.get(events.size() - 1);
        assertEquals("notification acknowledged", event.get("eventAction"));
        assertEquals("Dismissed", event.get("eventLabel"));
    }
}
