/*
 * Runs the shopping list screens against a StandInServer whose ShoppingListService holds each
 * user's lists. After each action it checks three places: what the expandable list shows, the rows
 * in the app's SL_PRODUCTS table and the list on the server. Each test starts the app with the
 * configuration the server hands out and adds the Dairy and Bakery categories locally. It then
 * signs a user in through the preferences. Screens finish loading after the server answers, so
 * tests wait for the LastSlRetrievalDate preference, the manager's needsSync flag or the server
 * state before asserting. shown, row and firstText read the list through its adapter, while stored
 * and checkedOn read the database.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.standin.ShoppingListService;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shopping list (SL1-SL3, SL5, SL7-SL9): created or found for the signed-in user, shown for the store by category
 * and filter, quantities changed from the details, items checked off, checked-off or all items deleted, the list e-mailed. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // The configuration has to carry this server's address, so it is built from the running
        // server before the app starts.
        startWithServerConfiguration(server);
        // Items are grouped under these names: the wrong-key test puts a local item in category 3
        // and finds it under Bakery.
        category(2, "Dairy");
        category(3, "Bakery");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A fresh start with the configuration the server hands out, as start-up downloads it (no carousel ads). */
    static void startWithServerConfiguration(StandInServer server) throws Exception {
        Properties config = new Properties();
        // The properties are read as UTF-8 from the test resources.
        config.load(new InputStreamReader(ShoppingListActivityTest.class.getResourceAsStream("/standin/appconfig.properties"), "UTF-8"));
        List<String> keysAndValues = new ArrayList<String>();
        for (String key : config.stringPropertyNames()) {
            keysAndValues.add(key);
            // Every "{base}" in a value is replaced by the server's base URL, so the app's
            // requests go to this server.
            keysAndValues.add(config.getProperty(key).replace("{base}", server.baseUrl()));
        }
        // The carousel ad count is added after the file's keys, with the value 0.
        keysAndValues.addAll(Arrays.asList("CarouselAdsCount", "0"));
        // The pairs are passed flat, key then value, as freshStart takes them.
        AppTestSupport.freshStart(keysAndValues.toArray(new String[0]));
    }

    static void category(long id, String name) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("name", name);
        row.put("product_count", 1);
        // Written straight into the app's database, so no server call is involved.
        ApplicationDatabaseAdapter.getInstance().database.insert("CATEGORIES", null, row);
    }

    static void signIn(String guid) {
        DataUtils.getAppPreferences().edit().putString("UserGuid", guid).putString("UserEmail", guid + "@example.com")
                .putString("StoreId", "12").putString("PseudoStoreId", "P12").commit();
    }

    /** Section titles and item names as the list shows them, "[title]" then its rows' names. */
    static List<String> shown(ShoppingListActivity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<String>();
        // Each group adds its bracketed title, then the first text of each child; for the seeded
        // list that gives "[Bakery]", "Bread", "[Dairy]", "Milk" after the points section.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Group views are built fresh, with no recycled view, so the title read is the current
            // one.
            shown.add("[" + ((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.list_header_title)).getText() + "]");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                shown.add(firstText(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return shown;
    }

    private static String firstText(View view) {
        // A TextView's text is returned even when empty; the loop below skips such results and
        // keeps looking, so a row whose first label is empty yields the next label that has text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        // null when no TextView in the tree has any text.
        return null;
    }

    @Test
    public void aNewUserGetsAListCreated() throws Exception {
        signIn("guid-new");
        Robolectric.buildActivity(ShoppingListActivity.class).setup();
        // The preference appears once the list has been retrieved, which the test takes as the end
        // of loading.
        AppTestSupport.idleUntil(() -> DataUtils.getAppPreferences().contains("LastSlRetrievalDate"));

        // The server now holds exactly one list for the new user, named My List, and the app
        // stored that list's id.
        List<ShoppingListService.ShoppingList> lists = ShoppingListService.latest().lists("guid-new");
        assertEquals(1, lists.size());
        assertEquals("My List", lists.get(0).name);
        assertEquals(lists.get(0).id, DataUtils.getAppPreferences().getString("ShoppingListId", ""));
    }

    @Test
    public void theUsersListIsShownForTheStoreGroupedByCategory() throws Exception {
        signIn("guid-seeded");
        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> DataUtils.getAppPreferences().contains("LastSlRetrievalDate"));

        assertEquals("list-seeded", DataUtils.getAppPreferences().getString("ShoppingListId", ""));
        // The points section comes first even without points, showing its placeholder row,
        // followed by the seeded Bread and Milk under their categories.
        assertEquals(Arrays.asList("[Your Points]", "Your points will show here", "[Bakery]", "Bread", "[Dairy]", "Milk"), shown(activity));
        // the list was fetched: no offline notice
        assertNull(AppTestSupport.latestAnswer());
    }

    @Test
    public void theListOfAUserWithPointsShowsThePoints() throws Exception {
        signIn(AccountTestSupport.JANE_GUID);
        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> DataUtils.getAppPreferences().contains("LastSlRetrievalDate"));

        // For this user only the points section shows, with the server's 155.5.
        assertEquals(Arrays.asList("[Your Points]", "155.5 points"), shown(activity));
    }

    private static ShoppingListActivity openSeededList() throws Exception {
        signIn("guid-seeded");
        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> DataUtils.getAppPreferences().contains("LastSlRetrievalDate"));
        return activity;
    }

    @Test
    public void anItemAddedFromACircularItemsDetailsIsListedOnceWithItsSalePriceBesideTheTypedOnes() throws Exception {
        openSeededList();
        // The notification's store id matches the signed-in StoreId 12.
        DataUtils.getAppContext().getSharedPreferences("notification.preference", 0).edit().putString("proximity.store.id.key", "12").commit();
        // The details screen is opened as a notification would open it, for item 103 of circular
        // W51.
        Activity details = Robolectric.buildActivity(ProductDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("fromScreen", ProductDetailsEnum.NOTIFICATION).putExtra("circularId", "W51").putExtra("itemId", "103")).setup().get();
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.productDetails_addToListButton) != null);
        details.findViewById(R.id.productDetails_addToListButton).performClick();
        // The test waits until the item is stored locally exactly once with id_pig filled in.
        AppTestSupport.idleUntil(() -> stored("SELECT count(*) FROM SL_PRODUCTS WHERE id_mwg=103 AND id_pig IS NOT NULL") == 1);

        // A new list screen is built so the list loads again, and the test waits until no sync is
        // pending.
        ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> !ShoppingListManager.getInstance().needsSync);
        // Sourdough Bread appears once, under Bakery beside the typed Bread.
        assertEquals(Arrays.asList("[Your Points]", "Your points will show here", "[Bakery]", "Bread", "Sourdough Bread", "[Dairy]", "Milk"), shown(list));
        TextView info = (TextView) row(list, "Sourdough Bread").findViewById(R.id.shoppingListRow_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The actual text is the assertion message, so a failure shows it; only the start is
        // fixed, as the validity wording follows it.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("$3.49 Sale price valid "));
    }

    static View row(ShoppingListActivity activity, String name) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (name.equals(firstText(row))) {
                    return row;
                }
            }
        }
        // A missing row fails the test with the row's name.
        throw new AssertionError("no row " + name);
    }

    private static int checkedOn(String name) {
        // The name is passed as a query argument, and the first matching row is read.
        Cursor cursor = ApplicationDatabaseAdapter.getInstance().database.rawQuery("SELECT checked_on FROM SL_PRODUCTS WHERE name=?", new String[] {name});
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aCheckedOffItemMovesToTheEndAndStaysCheckedOff() throws Exception {
        ShoppingListActivity activity = openSeededList();
        row(activity, "Bread").findViewById(R.id.shoppingListRow_checkOnOff).performClick();
        // The move happens on the main looper after the click, so one second of looper time is run
        // before reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("[Your Points]", "Your points will show here", "[Dairy]", "Milk", "[Checked Off]", "Bread"), shown(activity));
        // In SL_PRODUCTS the checked-off Bread now holds 0 and the unchecked Milk 1.
        assertEquals(0, checkedOn("Bread"));
        assertEquals(1, checkedOn("Milk"));
    }

    @Test
    public void theCheckedOffItemsAreDeletedThroughTheSync() throws Exception {
        ShoppingListActivity activity = openSeededList();
        row(activity, "Bread").findViewById(R.id.shoppingListRow_checkOnOff).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The manage button brings up the options holding the delete buttons, which can be found
        // only after the looper has run.
        activity.manageListButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.shoppingList_deleteAllCheckedItems_button).performClick();
        // The server's removal of item-1 and the screen's update finish separately, so both are
        // awaited.
        AppTestSupport.idleUntil(() -> !ShoppingListService.latest().lists("guid-seeded").get(0).items.containsKey("item-1")
                && !shown(activity).contains("Bread"));

        assertEquals(Arrays.asList("[Your Points]", "Your points will show here", "[Dairy]", "Milk"), shown(activity));
        // The checked-off row is gone from the local table as well.
        assertEquals(0, stored("SELECT count(*) FROM SL_PRODUCTS WHERE name='Bread'"));
    }

    @Test
    public void deleteAllEmptiesTheListHereAndOnTheServer() throws Exception {
        ShoppingListActivity activity = openSeededList();
        activity.manageListButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.shoppingList_deleteAllItems_button).performClick();
        AppTestSupport.idleUntil(() -> ShoppingListService.latest().lists("guid-seeded").get(0).items.isEmpty()
                && shown(activity).size() == 2);

        assertEquals(Arrays.asList("[Your Points]", "Your points will show here"), shown(activity));
    }

    @Test
    public void aWrongKeyIsRefusedAndTheLocalListStillShown() throws Exception {
        // The key is made wrong before the list loads, so every request from this screen is
        // refused.
        ConfigurationManager.getInstance().setValue("ShoppingListApiKey", "wrong-key");
        signIn("guid-seeded");
        ContentValues local = new ContentValues();
        local.put("item_type", 2);
        local.put("name", "Jam");
        local.put("source", "CustomerDefined");
        local.put("amount", 1);
        local.put("dirty_bit", 0);
        // Jam goes into Bakery's category 3 with checked_on 1, the value the unchecked Milk holds
        // in the checked-off test.
        local.put("checked_on", 1);
        local.put("id_sl_category", 3);
        ApplicationDatabaseAdapter.getInstance().database.insert("SL_PRODUCTS", null, local);
        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> shown(activity).contains("Jam"));

        // No list id is stored because the server refused; Jam shows from the local table alone,
        // and the server's list keeps its two items.
        assertEquals("", DataUtils.getAppPreferences().getString("ShoppingListId", ""));
        assertEquals(Arrays.asList("[Your Points]", "Your points will show here", "[Bakery]", "Jam"), shown(activity));
        assertEquals(2, ShoppingListService.latest().lists("guid-seeded").get(0).items.size());
    }

    @Test
    public void aQuantityChangedInTheItemsDetailsReachesTheServer() throws Exception {
        ShoppingListActivity activity = openSeededList();
        row(activity, "Milk").performClick();
        // Tapping a row starts the item's details screen, which is followed here.
        Activity details = AppTestSupport.followStart(activity);
        details.findViewById(R.id.product_details_plus_button).performClick();
        // Milk's quantity goes from 2 to 3 on the server, the value the refused-change test shows
        // unchanged.
        AppTestSupport.idleUntil(() -> ShoppingListService.latest().lists("guid-seeded").get(0).items.get("item-2").quantity == 3);

        assertEquals("3", ((TextView) details.findViewById(R.id.product_details_qty_button)).getText().toString());
    }

    @Test
    public void theListIsEmailedToAValidAddressOnly() throws Exception {
        ShoppingListActivity activity = openSeededList();
        activity.manageListButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The email button starts a screen with an address field.
        activity.findViewById(R.id.shoppingList_emailList_button).performClick();
        Activity email = AppTestSupport.followStart(activity);
        EditText to = (EditText) email.findViewById(R.id.email_list_to);

        to.setText("not an address");
        email.findViewById(R.id.email_list_send_button).performClick();
        // An invalid address is answered at once with a dialog, before the valid address is tried.
        assertEquals(email.getString(R.string.message_emailInvalid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        to.setText("bob@example.com");
        email.findViewById(R.id.email_list_send_button).performClick();
        // A valid address sends the list; the test waits for it in the server's outbox.
        AppTestSupport.idleUntil(() -> !ShoppingListService.latest().outbox().isEmpty());
        ShoppingListService.Email sent = ShoppingListService.latest().outbox().get(0);
        assertEquals("bob@example.com", sent.recipient);
        assertEquals("guid-seeded@example.com", sent.sender);
        assertEquals("My shopping list", sent.subject);
        // Each line is the quantity followed by the name.
        assertEquals(Arrays.asList("1 Bread", "2 Milk"), sent.lines);
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && email.getString(R.string.message_emailSent).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void theCouponsFilterLeavesOutTheProducts() throws Exception {
        signIn("guid-seeded");
        // ClippedCouponsActivity is a ShoppingListActivity, since it is assigned to one; with it
        // the products are left out of view while both rows stay stored.
        ShoppingListActivity activity = Robolectric.buildActivity(ClippedCouponsActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> DataUtils.getAppPreferences().contains("LastSlRetrievalDate"));

        assertEquals(Arrays.asList("[Your Points]", "Your points will show here"), shown(activity));
        assertEquals(2, stored("SELECT count(*) FROM SL_PRODUCTS"));
    }

    @Test
    public void takingAnItemDownToNoneDeletesItOnTheServer() throws Exception {
        ShoppingListActivity activity = openSeededList();
        row(activity, "Bread").performClick();
        Activity details = AppTestSupport.followStart(activity);
        // Bread's quantity is 1, as the e-mail lines show, so one minus takes it to none; the test
        // waits for both the server and the local table.
        details.findViewById(R.id.product_details_minus_button).performClick();
        AppTestSupport.idleUntil(() -> !ShoppingListService.latest().lists("guid-seeded").get(0).items.containsKey("item-1")
                && stored("SELECT count(*) FROM SL_PRODUCTS WHERE name='Bread'") == 0);

        assertEquals(1, ShoppingListService.latest().lists("guid-seeded").get(0).items.size());
    }

    @Test
    public void aQuantityChangeTheServerRefusesIsKeptDirty() throws Exception {
        ShoppingListActivity activity = openSeededList();
        // The key is made wrong only after the list has loaded, so only the quantity change is
        // refused.
        ConfigurationManager.getInstance().setValue("ShoppingListApiKey", "wrong-key");
        row(activity, "Milk").performClick();
        Activity details = AppTestSupport.followStart(activity);
        details.findViewById(R.id.product_details_plus_button).performClick();
        // After the refusal Milk's dirty_bit is 2; the new amount 3 is kept locally while the
        // server still has 2.
        AppTestSupport.idleUntil(() -> stored("SELECT dirty_bit FROM SL_PRODUCTS WHERE name='Milk'") == 2);

        assertEquals(3, stored("SELECT amount FROM SL_PRODUCTS WHERE name='Milk'"));
        assertEquals(2, ShoppingListService.latest().lists("guid-seeded").get(0).items.get("item-2").quantity);
    }

    private static int stored(String query) {
        Cursor cursor = ApplicationDatabaseAdapter.getInstance().database.rawQuery(query, null);
        try {
            // -1 when the query returns no row, so a missing row can't pass for a zero count.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
