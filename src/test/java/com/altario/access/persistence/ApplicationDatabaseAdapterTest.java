/*
 * Exercises ApplicationDatabaseAdapter against the database the app ships. It covers the preloaded
 * states and settings row, storing a store and finding it with its services, and listing
 * shopping-list items grouped by category. freshStart runs before each test, so rows inserted by
 * one test are not seen by the next.
 */
package com.altario.access.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.Store;
import com.altario.p2g.business.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The adapter over the database the app ships and FileManager copies at start. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDatabaseAdapterTest {

    /**
     * Fetched only after freshStart in setUp, so it works on the database that start-up has just
     * prepared.
     */
    private ApplicationDatabaseAdapter adapter;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
        adapter = ApplicationDatabaseAdapter.getInstance();
    }

    @Test
    public void theShippedDatabaseHoldsTheStatesAndTheSettingsRow() {
        List<CharSequence> states = UserManager.getStates();
        // Fifty-one entries are expected, each read back as a "code - name" string, with Alabama
        // first.
        assertEquals(51, states.size());
        assertEquals("AL - Alabama", states.get(0).toString());
        // The settings row starts with a new-version display number of 0.
        assertEquals(0, adapter.getNewVersionDisplayNumber());
    }

    @Test
    public void aSavedStoreIsFoundByItsIdWithItsServices() {
        Store store = new Store();
        store.storeId = "12";
        store.pseudoStoreId = "P12";
        store.name = "Main Street";
        store.postalCode = "07001";
        MwgService service = new MwgService();
        service.name = "S2GSisterStore";
        service.url = "/stores/S2G-7";
        store.mwgServices = new ArrayList<MwgService>();
        store.mwgServices.add(service);
        adapter.insertStore(store);

        Store found = adapter.findStoreById("12");
        assertEquals("Main Street", found.name);
        assertEquals("P12", found.pseudoStoreId);
        assertEquals("07001", found.postalCode);
        assertEquals("S2GSisterStore", found.mwgServices.get(0).name);
        // The inserted store never sets isSisterStore, yet the found one has it true, so the flag
        // is derived on read from the stored services, here the one named "S2GSisterStore".
        assertTrue(found.isSisterStore);
        // An unknown id gives null, not an empty Store.
        assertNull(adapter.findStoreById("13"));
    }

    @Test
    public void aListItemIsListedUnderItsCategoryAndDirtyOnesAreLeftOut() {
        CircularItem milk = new CircularItem();
        milk.setName("Milk");
        milk.setItemType(2);
        milk.setCategoryId(0);
        milk.setSource("CustomerDefined");
        adapter.insertShoppingListItem(milk);
        CircularItem removed = new CircularItem();
        removed.setName("Bread");
        removed.setItemType(2);
        // A nonzero stockCount is what keeps this item out of the listing below; the test name
        // calls such items dirty.
        removed.stockCount = 1;
        adapter.insertShoppingListItem(removed);

        // Milk has category id 0 and is grouped under the "Other" key, and it is the only entry
        // there.
        Map<String, List<ShoppingListItem>> sections = adapter.getShoppingListItems(false, false, true);
        assertEquals(1, sections.get("Other").size());
        assertEquals("Milk", sections.get("Other").get(0).getName());
        // A lookup by name and category id finds the same customer-defined item.
        assertEquals("Milk", adapter.findCustomerDefinedItem("Milk", 0).getName());
    }
}
