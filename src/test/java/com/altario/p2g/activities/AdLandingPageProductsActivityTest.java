/*
 * Drives the ad landing page through Robolectric against a StandInServer started with port 0,
 * after setUp has made a fresh account start and selected a store. One test starts at the home
 * screen: it raises an app event, follows the screen that event starts to the landing page, checks
 * the listed products and follows a row to its details. The other test opens the landing page
 * directly with three campaign keys and checks for an empty list or the error dialog. Screens are
 * opened through CircularPageViewActivityTest.open, which records them in a static list, so
 * tearDown closes them before stopping the server.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.StandInServer;
import com.altario.util.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job A2: an ad's campaign id opens the landing page with the campaign's products in the store. */
@RunWith(RobolectricTestRunner.class)
public class AdLandingPageProductsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
    }

    @After
    public void tearDown() {
        // Clears any progress dialog the landing page left up before its screens are torn down and
        // the server goes away.
        ActivityUtil.dismissProgressDialog();
        CircularPageViewActivityTest.closeAll();
        server.stop();
    }

    /** The landing page of the campaign, once its answer has arrived. */
    private static ListView productsOf(Activity landing) throws Exception {
        final ListView list = (ListView) landing.findViewById(R.id.ad_landing_products_list);
        // Stops waiting when the adapter is set or when an error answer has come in, so callers
        // get the list on both paths; on the error path the adapter can still be null, as the
        // wrong-key check relies on.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null || AppTestSupport.latestAnswer() != null);
        return list;
    }

    @Test
    public void anAdTapListsTheCampaignsProducts() throws Exception {
        HomeActivity home = CircularPageViewActivityTest.open(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The event string carries the campaign key in acid_key and where the ad was shown in
        // ad_origin_key; HomeActivity is expected to start the landing page from it.
        home.onAppEvent("click", "acid_key=SPRING-BBQ&ad_origin_key=carousel");
        Activity landing = CircularPageViewActivityTest.follow(home);
        assertEquals(AdLandingPageProductsActivity.class, landing.getClass());

        ListView list = productsOf(landing);
        assertEquals(3, list.getAdapter().getCount());
        FeaturedProduct first = (FeaturedProduct) list.getAdapter().getItem(0);
        assertEquals("Beef Hot Dogs", first.getName());
        assertEquals(501L, first.getProductId());
        // A ListView has no child rows until it is laid out, so without this getChildAt(0) would
        // return null; 480 by 800 leaves room for the rows read here.
        list.layout(0, 0, 480, 800);
        assertEquals("Oscar Farms", ((TextView) list.getChildAt(0).findViewById(R.id.productRow_brandName)).getText().toString());

        // a product of the campaign opens its details
        list.getChildAt(1).performClick();
        // Clicking row 1 starts the details screen, and follow waits for that start before opening
        // it.
        final Activity details = CircularPageViewActivityTest.follow(landing);
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.productDetails_name) != null);
        assertEquals("Hamburger Buns", ((TextView) details.findViewById(R.id.productDetails_name)).getText().toString());
    }

    @Test
    public void aCampaignNotRunInTheStoreListsNothingAndAnUnknownOneOrAWrongKeyShowsTheConnectionError() throws Exception {
        // A campaign that does not run in this store still sets an adapter, with a count of 0 and
        // no error.
        assertEquals(0, productsOf(landingPage("BAKERY")).getAdapter().getCount());

        productsOf(landingPage("WINTER"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Drops the dialog left by the previous case, so the next check can only pass on a dialog
        // raised by the wrong key.
        ShadowAlertDialog.reset();
        // With a wrong key no adapter is ever set, so productsOf returns on the error answer and
        // getAdapter() is null.
        ConfigurationManager.getInstance().setValue("AdApiKey", "wrong");
        assertEquals(null, productsOf(landingPage("SPRING-BBQ")).getAdapter());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Opens the landing page straight from an intent with the campaign key extra and skips the
     * home screen's event handling.
     */
    private static Activity landingPage(String acid) {
        return CircularPageViewActivityTest.open(AdLandingPageProductsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdLandingPageProductsActivity.class).putExtra("acid_key", acid));
    }
}
