/*
 * Exercises StoreManager's store loading against a server started before each test. The tests
 * cover the store chosen at start-up for a signed-in account, the linking of a store to its sister
 * store, the skipping of that fetch while DisableS2G is on, and the errors from an unknown id or a
 * wrong key. Each test hands fetchStoreDetails a delegate that records every outcome in a list. It
 * then waits on that list, and on database or request state, before asserting.
 */
package com.altario.p2g.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.SplashActivity;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store a signed-in user shops at, loaded from the store details service at start-up. */
@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts the server on the fixed default port and brings the app to a fresh
        // start pointed at it; tearDown stops the server again after each test.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AccountTestSupport.freshStartWith(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A delegate that adds the id of each store it is told of, or "error", to the list. */
    private static StoreDetailsDelegate toldInto(final List<String> told) {
        return new StoreDetailsDelegate() {
            @Override
            public void handleStoreDetailsSuccess(Store store) {
                // Only the store's id is recorded, so tests can compare plain string lists such as
                // ["101"].
                told.add(store.storeId);
            }

            @Override
            public void handleStoreDetailsError() {
                told.add("error");
            }
        };
    }

    @Test
    public void aSignedInUsersStoreIsLoadedAtStartUp() throws Exception {
        // Sam's account names store 12 as his store
        AccountTestSupport.signedInAsSam();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Following the splash screen's start must land on HomeActivity, and by then both the
        // selected store and the saved StoreId preference must be filled in.
        assertEquals(HomeActivity.class, AppTestSupport.followStart(splash).getClass());

        Store store = StoreManager.getInstance().selectedStore;
        assertEquals("Bayonne Broadway", store.name);
        assertEquals("Daily 7am-11pm", store.hours);
        assertEquals(Arrays.asList("Pharmacy", "Deli"), store.storeServices);
        assertEquals("12", DataUtils.getAppPreferences().getString("StoreId", ""));
    }

    @Test
    public void aStoreWithAnOnlineSisterStoreStaysMyStoreAndIsLinkedToIt() throws Exception {
        final List<String> told = new ArrayList<String>();
        StoreManager.getInstance().fetchStoreDetails("101", toldInto(told));
        // The wait covers all three effects of the fetch: the delegate's answer, sister store 201
        // saved in the database, and store 101 pointing at it through sisterStoreId.
        AppTestSupport.idleUntil(() -> !told.isEmpty() && ApplicationDatabaseAdapter.getInstance().findStoreById("201") != null
                && "201".equals(ApplicationDatabaseAdapter.getInstance().findStoreById("101").sisterStoreId));
        // a second fetch of the sister store, had one been sent, would have answered by now
        Thread.sleep(200);
        AppTestSupport.idleUntil(() -> true);

        // A single answer, for 101, shows that saving the sister store neither told the delegate a
        // second time nor replaced the selected store.
        assertEquals(Arrays.asList("101"), told);
        assertEquals("101", StoreManager.getInstance().selectedStore.storeId);
        assertEquals("101", DataUtils.getAppPreferences().getString("StoreId", ""));
    }

    @Test
    public void whileTheOnlineShopIsOffAStoreIsToldAtOnceAndItsSisterIsNotFetched() throws Exception {
        ConfigurationManager.getInstance().setValue("DisableS2G", "true");
        final List<String> told = new ArrayList<String>();
        StoreManager.getInstance().fetchStoreDetails("101", toldInto(told));
        // The wait also requires that no request is pending, which gives any sister fetch time to
        // run; the null lookup of 201 below therefore shows that none was made.
        AppTestSupport.idleUntil(() -> !told.isEmpty() && AppTestSupport.noRequestPending());

        assertEquals(Arrays.asList("101"), told);
        assertNull(ApplicationDatabaseAdapter.getInstance().findStoreById("201"));
    }

    @Test
    public void anUnknownStoreOrAWrongKeyIsAnErrorAndChoosesNothing() throws Exception {
        final List<String> outcomes = new ArrayList<String>();
        StoreDetailsDelegate delegate = toldInto(outcomes);
        StoreManager.getInstance().fetchStoreDetails("999", delegate);
        AppTestSupport.idleUntil(() -> outcomes.size() == 1);
        // The key is changed only after the first answer has arrived, so the first error comes
        // from the unknown id alone and the second from the key alone.
        ConfigurationManager.getInstance().setValue("StoreApiKey", "wrong-key");
        StoreManager.getInstance().fetchStoreDetails("12", delegate);
        AppTestSupport.idleUntil(() -> outcomes.size() == 2);

        assertEquals(Arrays.asList("error", "error"), outcomes);
        // Neither failure may choose a store, so selectedStore stays null after the fresh start.
        assertNull(StoreManager.getInstance().selectedStore);
    }
}
