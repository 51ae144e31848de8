package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.activities.StoreLocator;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** The start job: the launcher screen fetches the configuration and opens the screen start-up decides on. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the launcher screen and follows every screen it starts in turn, returning the last
     * one.
     */
    private Activity startUpEndsOn() throws Exception {
        return AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /**
     * Seeds store 12 in the database and the matching store id and user id in preferences, as a
     * returning user would have them.
     */
    private static void storeAndUserFromAnEarlierRun() {
        Store store = new Store();
        store.storeId = "12";
        store.pseudoStoreId = "P12";
        store.name = "Main Street";
        ApplicationDatabaseAdapter.getInstance().insertStore(store);
        DataUtils.getAppPreferences().edit().putString("StoreId", "12").putString("UserGuid", "guid-1").commit();
    }

    @Test
    public void aFreshInstallOpensThePlanningHome() throws Exception {
        assertEquals(HomeActivity.class, startUpEndsOn().getClass());
    }

    @Test
    public void aFreshInstallWhoseConfigurationNameIsUnknownStartsOnTheShippedSettings() throws Exception {
        // An unknown configuration name falls back to the shipped settings, and start-up still
        // ends on home.
        server.appConfig.put("AppConfigName", "retired");
        assertEquals(HomeActivity.class, startUpEndsOn().getClass());
    }

    @Test
    public void onTheShippedSettingsTheCouponsAndRecipesTilesOpenTheirServedScreens() throws Exception {
        server.appConfig.put("AppConfigName", "retired");
        Activity home = startUpEndsOn();
        HomeActivityTest.row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.COUPONS_ITEM).performClick();
        assertEquals(Arrays.asList("Crunchy Oats", "Blue Farm", "Golden Crust"), CouponListingActivityTest.brands(AppTestSupport.followStart(home)));
        HomeActivityTest.row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.RECIPES_ITEM).performClick();
        Activity recipes = AppTestSupport.followStart(home);
        // Recipe categories load after the screen opens, so the test waits until rows appear
        // before comparing them.
        AppTestSupport.idleUntil(() -> !RecipesCategoriesActivityTest.rows(recipes, R.id.recipes_list_categories, R.id.recipesCategoryRow_name).isEmpty());
        assertEquals(Arrays.asList("Main Dishes", "Desserts", "Salads"), RecipesCategoriesActivityTest.rows(recipes, R.id.recipes_list_categories, R.id.recipesCategoryRow_name));
    }

    @Test
    public void aStoredStoreAndUserOpenThePlanningHome() throws Exception {
        storeAndUserFromAnEarlierRun();
        assertEquals(HomeActivity.class, startUpEndsOn().getClass());
    }

    @Test
    public void aUserWhoWasShoppingOnlineReturnsToTheShoppingHome() throws Exception {
        storeAndUserFromAnEarlierRun();
        // The online-shopping flag on top of a stored store and user sends start-up to the
        // shopping home instead.
        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", true).commit();
        assertEquals(S2GFeaturedActivity.class, startUpEndsOn().getClass());
    }

    @Test
    public void aKnownUserWithoutAStoreIsSentToTheStoreLocatorWhenStartUpSkipsTheHome() throws Exception {
        // With the home screen skipped and a user id but no store, start-up asks via a dialog
        // before opening the store locator.
        server.appConfig.put("StartFromHomeScreen", "false");
        DataUtils.getAppPreferences().edit().putString("UserGuid", "guid-1").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(StoreLocator.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
