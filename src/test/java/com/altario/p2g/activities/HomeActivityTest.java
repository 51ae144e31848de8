/*
 * Exercises the planning home screen. Its quick-menu tiles and slide menu are read through the
 * GenericMenuItem tags the app sets on each row. Configuration values changed between launches
 * decide which entries show and in what order. Other tests follow taps to the started intents,
 * register package-manager matches so intents resolve to a pharmacy or mail app, and drive the
 * rating prompt through AppRatingUtils counters. entries and row are static so other screen tests
 * can reuse them.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.dialogs.AppRatingDialogFragment;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.standin.StandInServer;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The planning home: its tiles and slide menu follow the app configuration, and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // freshStart is not given the server, so the server runs on the default port the app
        // already uses.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity startUp() throws Exception {
        // The splash screen starts the home screen; followStart builds that next activity, and the
        // cast fails if splash starts anything else.
        return (HomeActivity) AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The entries a menu layout shows, in the order shown. */
    static List<MenuEnum> entries(Activity activity, int layoutId) {
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        List<MenuEnum> entries = new ArrayList<MenuEnum>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).getTag();
            // Only children that are both tagged with a menu item and visible count, so untagged
            // or hidden children are skipped, and the order is the layout's child order.
            if (tag instanceof GenericMenuItem && layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                entries.add(((GenericMenuItem) tag).type);
            }
        }
        return entries;
    }

    public static View row(Activity activity, int layoutId, MenuEnum type) {
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).getTag();
            // Unlike entries, this ignores visibility, so a hidden row can still be found.
            if (tag instanceof GenericMenuItem && ((GenericMenuItem) tag).type == type) {
                return layout.getChildAt(i);
            }
        }
        // A missing entry fails the test with its type named, rather than with a null click.
        throw new AssertionError("no row " + type);
    }

    @Test
    public void startUpShowsTheConfiguredTilesInTheirOrder() throws Exception {
        HomeActivity home = startUp();
        // The full tile order of a fresh configuration; a reordered or added default entry changes
        // this list.
        assertEquals(Arrays.asList(MenuEnum.SPECIAL_ITEM, MenuEnum.COUPONS_ITEM, MenuEnum.SHOPPING_LIST_ITEM,
                MenuEnum.RECIPES_ITEM, MenuEnum.YOUR_POINTS_ITEM, MenuEnum.S2G_ITEM, MenuEnum.LOCATOR_ITEM,
                MenuEnum.VIRTUAL_PANTRY_ITEM, MenuEnum.GIFT_CARDS_ITEM, MenuEnum.SCAN_TO_LIST_ITEM,
                MenuEnum.TY_CARD_ITEM, MenuEnum.PHARMACY_ITEM, MenuEnum.DELI_ITEM, MenuEnum.CALENDAR_OF_EVENTS_ITEM,
                MenuEnum.FACEBOOK_LIKE_ITEM), entries(home, R.id.quick_menu_fragment_main_layout));
    }

    @Test
    public void aReorderedOrDisabledEntryFollowsTheConfiguration() throws Exception {
        startUp();
        // Configuration is changed after the first start, and the next assertion shows this value
        // moves the like tile to the front.
        ConfigurationManager.getInstance().setValue("Home_P2G_FacebookPosition", "0;0;0;1");
        ConfigurationManager.getInstance().setValue("DisableS2G", "true");
        // An empty gift cards address removes that tile.
        ConfigurationManager.getInstance().setValue("GiftCardsURL", "");
        // A new home screen is built so the changed values are read; the first screen keeps its
        // tiles.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<MenuEnum> tiles = entries(home, R.id.quick_menu_fragment_main_layout);
        assertEquals(MenuEnum.FACEBOOK_LIKE_ITEM, tiles.get(0));
        assertFalse(tiles.contains(MenuEnum.S2G_ITEM));
        assertFalse(tiles.contains(MenuEnum.GIFT_CARDS_ITEM));
    }

    @Test
    public void theSlideMenuListsItsEntriesInOrderAndAPickOpensItsScreen() throws Exception {
        HomeActivity home = startUp();
        List<MenuEnum> menu = entries(home, R.id.planning_fragment_main_layout);
        assertEquals(MenuEnum.HOME_ITEM, menu.get(0));
        assertEquals(MenuEnum.ABOUT_ITEM, menu.get(menu.size() - 1));
        // An entry the configuration leaves out is not in the slide menu at all.
        assertFalse(menu.contains(MenuEnum.FOURSQUARE_ITEM));

        row(home, R.id.planning_fragment_main_layout, MenuEnum.ABOUT_ITEM).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MenuEnum.ABOUT_ITEM, next.getSerializableExtra("Menu Item Clicked"));

        row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.RECIPES_ITEM).performClick();
        // getNextStartedActivity removes the intent it returns, so this one sees only the recipes
        // tap.
        assertEquals(RecipesCategoriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRatingPromptAppearsOnlyAfterTheRequiredActions() throws Exception {
        HomeActivity home = startUp();
        // Switches the coupon counter off, so coupon actions stop counting toward the prompt.
        ConfigurationManager.getInstance().setValue("RateCouponCounterEnable", "false");
        // Four counted actions plus one uncounted action give no prompt, and a fifth counted
        // action brings it up, so the prompt needs five counted actions.
        for (int i = 0; i < 4; i++) {
            AppRatingUtils.incrementRequiredActions(home, "RateCircularCounterEnable");
        }
        // an action whose counter the configuration switches off does not count
        AppRatingUtils.incrementRequiredActions(home, "RateCouponCounterEnable");
        // The prompt is checked on a newly built screen each time, because it is attached when a
        // home screen starts.
        assertNull(promptOnANewScreen());

        AppRatingUtils.incrementRequiredActions(home, "RateCircularCounterEnable");
        assertNotNull(promptOnANewScreen());
    }

    @Test
    public void whenNoAdArrivesAfterItsRetriesTheCarouselKeepsThePlaceholder() throws Exception {
        final HomeActivity home = startUp();
        final View progress = home.findViewById(R.id.ad_view_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_ads_image).getVisibility());

        // Moves the main looper clock on by three seconds so the ad retries run out; the
        // placeholder then stays and the pager is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTestSupport.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_ads_image).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ad_view_pager).getVisibility());
    }

    @Test
    public void shopOnlineSwitchesToShoppingOnceConfirmedAndAsksASignedOutUserToSignIn() throws Exception {
        HomeActivity home = startUp();
        row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.S2G_ITEM).performClick();
        // With no store selected, the S2G tile only shows an alert and starts nothing.
        assertEquals(home.getString(R.string.signInAlert_shoppingList_noStore),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A selected store that supports S2G, plus a stored e-mail, turns the next tap into a
        // confirmation prompt.
        Store store = new Store();
        store.storeId = "12";
        store.name = "Main Street";
        store.isShop2Gro = true;
        StoreManager.getInstance().selectedStore = store;
        DataUtils.getAppPreferences().edit().putString("UserEmail", "ann@example.com").commit();
        row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.S2G_ITEM).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.message_enterS2GSection), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before the flag and the started screen are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false));
        assertEquals(S2GFeaturedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pharmacyOpensItsAppOrElseItsStoreListing() throws Exception {
        HomeActivity home = startUp();
        row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.PHARMACY_ITEM).performClick();
        Intent listing = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        // With no pharmacy app installed, the tile opens the app's store listing by URL.
        assertEquals("http://play.google.com/store/apps/details?id=com.example.grocer.pharmacy", listing.getDataString());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.grocer.pharmacy";
        app.activityInfo.name = "com.example.grocer.pharmacy.Main";
        // Registering a launcher activity for that package makes the launch intent resolve, so the
        // second tap starts the app itself.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.grocer.pharmacy"), app);
        row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.PHARMACY_ITEM).performClick();
        assertEquals("com.example.grocer.pharmacy", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tellAFriendWritesAnEmailWithTheStoreLinkOrSaysThereIsNoEmailApp() throws Exception {
        HomeActivity home = startUp();
        row(home, R.id.planning_fragment_main_layout, MenuEnum.TELL_FRIEND).performClick();
        // No app yet handles message/rfc822 sends, so a dialog is shown and nothing starts.
        assertEquals(home.getString(R.string.message_131), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // A registered mail activity lets the send intent resolve, so the second tap starts it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        row(home, R.id.planning_fragment_main_layout, MenuEnum.TELL_FRIEND).performClick();
        Intent email = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The shared text carries the server's app page address, so it follows the configured
        // server.
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(server.baseUrl() + "content/pages/app"));
    }

    private static AppRatingDialogFragment promptOnANewScreen() {
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Returns null when the new screen did not attach the prompt, which is how the tests check
        // for its absence.
        return (AppRatingDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AppRatingDialogFragment.class.getSimpleName());
    }

    @Test
    public void remindLaterStartsTheCountAgainAndNoThanksEndsThePrompts() throws Exception {
        HomeActivity home = startUp();
        // Five counted actions bring up the prompt; remind later restarts the count, so the next
        // screen shows none.
        for (int i = 0; i < 5; i++) {
            AppRatingUtils.incrementRequiredActions(home, "RateRecipeCounterEnabled");
        }
        promptOnANewScreen().getDialog().findViewById(R.id.rate_later).performClick();
        assertNull(promptOnANewScreen());

        // Another five bring the prompt back, and after no thanks even one more action brings no
        // prompt.
        for (int i = 0; i < 5; i++) {
            AppRatingUtils.incrementRequiredActions(home, "RateRecipeCounterEnabled");
        }
        promptOnANewScreen().getDialog().findViewById(R.id.no_rate).performClick();
        AppRatingUtils.incrementRequiredActions(home, "RateRecipeCounterEnabled");
        assertNull(promptOnANewScreen());
    }
}
