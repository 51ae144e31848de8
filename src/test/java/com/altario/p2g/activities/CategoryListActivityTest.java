/*
 * Covers the circular's category list, the items of one category, and adding an item from its
 * details screen. openCategories sets up the app through
 * CircularPageViewActivityTest.startWithStore with a circular key, opens CategoryListActivity and
 * waits for either its adapter or an error answer. openCategory clicks a row and follows the
 * started screen to its item list. Every screen is recorded by CircularPageViewActivityTest.open,
 * so tearDown closes them all before it stops the server.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs C4, C5 and C7: the circular's categories, the items of one, and adding one from its details. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        CircularPageViewActivityTest.closeAll();
        server.stop();
    }

    private ListView openCategories(String key) throws Exception {
        CircularPageViewActivityTest.startWithStore(server, key);
        final CategoryListActivity activity = CircularPageViewActivityTest.open(CategoryListActivity.class, null);
        final ListView list = (ListView) activity.findViewById(R.id.category_list_categories);
        // Returns on both the list and the error answer, so the wrong-key test can go on to read
        // the dialog.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null || AppTestSupport.latestAnswer() != null);
        return list;
    }

    private static String rowText(ListView list, int position, int textId) {
        // Builds a fresh row view from the adapter instead of using the list's children, so the
        // list does not need to be laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    /** Opens the category at this row of the list and waits until its items are listed. */
    private static ListView openCategory(ListView categories, int position) throws Exception {
        // Passes a null view and uses the position as the item id, which is enough for the list's
        // click listener.
        categories.performItemClick(null, position, position);
        // The list's context is the category screen itself, which is the screen that starts the
        // items screen.
        Activity specials = CircularPageViewActivityTest.follow((Activity) categories.getContext());
        final ListView items = (ListView) specials.findViewById(R.id.specials_item_list);
        // Waits for at least one item; a category with no items would never satisfy this.
        AppTestSupport.idleUntil(() -> items.getAdapter().getCount() > 0);
        return items;
    }

    @Test
    public void theCategoriesWithItemsAreListedByName() throws Exception {
        ListView categories = openCategories("circular-key");
        // Categories come back sorted by name, so Dairy is at row 1 and Produce at row 2, and
        // openCategory relies on those rows.
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Bakery", ((Category) categories.getAdapter().getItem(0)).categoryName);
        assertEquals("Dairy", ((Category) categories.getAdapter().getItem(1)).categoryName);
        assertEquals("Produce", ((Category) categories.getAdapter().getItem(2)).categoryName);
    }

    @Test
    public void aCategoryListsOnlyItsItemsAndAnEndedSaleShowsAsExpired() throws Exception {
        ListView items = openCategory(openCategories("circular-key"), 1);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Salted Butter", ((CircularItem) items.getAdapter().getItem(0)).getName());
        // For an expired sale the price field shows the configured expired message instead of a
        // price.
        assertEquals(items.getContext().getString(R.string.retailerConfig_expiredOfferMessage), rowText(items, 0, R.id.productRow_productPrice));
        assertEquals("Whole Milk", ((CircularItem) items.getAdapter().getItem(1)).getName());
        assertEquals("$2.99", rowText(items, 1, R.id.productRow_productPrice));
    }

    @Test
    public void addingAnItemFromItsDetailsPutsItOnTheShoppingList() throws Exception {
        ListView items = openCategory(openCategories("circular-key"), 1);
        // An email is put in the preferences before the add, as a signed-in user would have.
        DataUtils.getAppPreferences().edit().putString("UserEmail", "ann@example.com").commit();
        items.getAdapter().getView(0, null, items).performClick();
        final Activity details = CircularPageViewActivityTest.follow((Activity) items.getContext());
        // Waits until the details layout, including its add button, has been inflated.
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.productDetails_addToListButton) != null);
        assertEquals("Salted Butter", ((TextView) details.findViewById(R.id.productDetails_name)).getText().toString());

        details.findViewById(R.id.productDetails_addToListButton).performClick();
        // Looks up the row by the item's id_mwg, as the add stores it.
        Cursor row = ApplicationDatabaseAdapter.getInstance().database.query("SL_PRODUCTS", null, "id_mwg=?",
                new String[] {"106"}, null, null, null);
        try {
            // One tap must give exactly one row, with an amount of 1.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("Salted Butter", row.getString(row.getColumnIndex("name")));
            assertEquals(1, row.getInt(row.getColumnIndex("amount")));
        } finally {
            row.close();
        }
    }

    @Test
    public void aTapOnARowAfterAnInlineAdRowOpensThatRowsOwnDetails() throws Exception {
        // startWithStore sets InLineAdStart to 3 and InLineAdRepeat to 10, so Produce's list mixes
        // ad rows with items; position 11 comes after such a row and must map to its own item.
        ListView items = openCategory(openCategories("circular-key"), 2);
        View row = items.getAdapter().getView(11, null, items);
        assertEquals("Pears", ((TextView) row.findViewById(R.id.productRow_productName)).getText().toString());

        row.performClick();
        final Activity details = CircularPageViewActivityTest.follow((Activity) items.getContext());
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.productDetails_name) != null);
        assertEquals("Pears", ((TextView) details.findViewById(R.id.productDetails_name)).getText().toString());
    }

    @Test
    public void aWrongKeyTakesTheErrorPath() throws Exception {
        openCategories("wrong-key");
        // The dialog is read only after the error answer has arrived.
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        assertEquals(DataUtils.getAppContext().getString(R.string.message_connectionErrorShoppingList),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed fetch the manager has marked its categories stale.
        assertTrue(SpecialsListManager.getInstance().categoriesStale);
    }
}
