/*
 * Tests adding a free-text item by checking both the local SL_PRODUCTS row and the shopping-list
 * service's copy of the seeded list. setUp starts the server on the fixed DEFAULT_PORT, seeds
 * categories 2 and 3, a signed-in guid and a list id. addItem types a name, can pick a category
 * from the spinner's dialog, and presses add. stored and onServer then read the two sides. stored
 * returns "dirty_bit id_pig id_sl_category", so "0 <server id> 2" means the row has a dirty bit of
 * 0 and carries the server's id and the Dairy category.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.standin.ShoppingListService;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a free-text item to the list (SL4), kept dirty while the service can't be reached and synced later (SL6). */
@RunWith(RobolectricTestRunner.class)
public class AddTextItemActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // ButterKnife's click debouncing is process-wide: a click in an earlier test whose looper
        // was never idled leaves the next clicks dropped, which a new process would not.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is static, so set() takes a null receiver; setAccessible is needed because the
        // field is not public.
        debounce.setAccessible(true);
        debounce.set(null, true);
        ShoppingListActivityTest.startWithServerConfiguration(server);
        ShoppingListActivityTest.category(2, "Dairy");
        ShoppingListActivityTest.category(3, "Bakery");
        ShoppingListActivityTest.signIn("guid-seeded");
        DataUtils.getAppPreferences().edit().putString("ShoppingListId", "list-seeded").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AddTextItemActivity addItem(String name, String category) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        AddTextItemActivity activity = Robolectric.buildActivity(AddTextItemActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.add_free_text_item_name_field)).setText(name);
        // With a null category the spinner is never touched and the activity keeps its default
        // category.
        if (category != null) {
            activity.findViewById(R.id.add_free_text_item_spinner).performClick();
            // Idling the main looper lets the spinner's dialog show before getLatestAlertDialog
            // reads it.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListView choices = dialog.getListView();
            // Every choice whose text matches is clicked; if none matches, no pick is made and the
            // default stays.
            for (int i = 0; i < choices.getCount(); i++) {
                if (choices.getItemAtPosition(i).toString().equals(category)) {
                    shadowOf(choices).performItemClick(i);
                }
            }
        }
        activity.findViewById(R.id.add_free_text_item_addButton).performClick();
        // Runs the work the add button posted, so the local insert has started by the time the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String stored(String name) {
        Cursor cursor = ApplicationDatabaseAdapter.getInstance().database.rawQuery(
                "SELECT dirty_bit, id_pig, id_sl_category FROM SL_PRODUCTS WHERE name=?", new String[] {name});
        try {
            // For a row with no server id, getString returns null, which concatenates as "null":
            // for example "3 null 2" is dirty bit 3, no id_pig, category 2. With no row at all the
            // method returns null.
            return cursor.moveToFirst() ? cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getLong(2) : null;
        } finally {
            cursor.close();
        }
    }

    static ShoppingListService.Item onServer(String name) {
        // Reads the first list the service holds for the seeded guid and searches its items by
        // name; it returns null if no item has that name.
        for (ShoppingListService.Item item : ShoppingListService.latest().lists("guid-seeded").get(0).items.values()) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void aTypedItemIsAddedAndShownInItsCategory() throws Exception {
        addItem("Eggs", "Dairy");
        // Waits until the row exists and its dirty bit is 0, which is when the service has
        // answered the add.
        AppTestSupport.idleUntil(() -> stored("Eggs") != null && stored("Eggs").startsWith("0 "));

        ShoppingListService.Item item = onServer("Eggs");
        // "2" is the Dairy category seeded in setUp, sent as the service's categoryId.
        assertEquals("2", item.categoryId);
        assertEquals("CustomerDefined", item.source);
        // The local id_pig must equal the id the service gave the item.
        assertEquals("0 " + item.id + " 2", stored("Eggs"));
        ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        // LastSlRetrievalDate is written once the list has been fetched, so the rows read next
        // come from the fresh list.
        AppTestSupport.idleUntil(() -> DataUtils.getAppPreferences().contains("LastSlRetrievalDate"));
        // Each category header appears in brackets, followed by its items, with Eggs next to the
        // item the list already held under Dairy.
        assertEquals(Arrays.asList("[Your Points]", "Your points will show here", "[Bakery]", "Bread", "[Dairy]", "Eggs", "Milk"),
                ShoppingListActivityTest.shown(list));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        // A name of spaces only counts as missing, so the refusal message is shown.
        AddTextItemActivity activity = addItem("   ", null);

        assertEquals(activity.getString(R.string.message_itemNameMissing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal must also leave the local table empty.
        Cursor rows = ApplicationDatabaseAdapter.getInstance().database.rawQuery("SELECT * FROM SL_PRODUCTS", null);
        assertEquals(0, rows.getCount());
        rows.close();
        // The service still holds only the two items it had before.
        assertEquals(2, ShoppingListService.latest().lists("guid-seeded").get(0).items.size());
    }

    @Test
    public void anItemAddedWhileTheServiceIsDownIsKeptDirtyAndSyncedLater() throws Exception {
        // Stopping the server first makes the add's request fail.
        server.stop();
        addItem("Butter", "Dairy");
        // The failed add leaves dirty bit 3 with no server id; the category is still stored as 2.
        AppTestSupport.idleUntil(() -> stored("Butter") != null && stored("Butter").equals("3 null 2"));

        // Restarted on the same DEFAULT_PORT so the addresses configured in setUp reach it again.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // Opening the shopping list is what sends the dirty row; nothing else retries it.
        Robolectric.buildActivity(ShoppingListActivity.class).setup();
        // Both sides must catch up: the service holds the item and the local dirty bit is back to
        // 0.
        AppTestSupport.idleUntil(() -> onServer("Butter") != null && stored("Butter").startsWith("0 "));
        assertEquals("0 " + onServer("Butter").id + " 2", stored("Butter"));
    }
}
