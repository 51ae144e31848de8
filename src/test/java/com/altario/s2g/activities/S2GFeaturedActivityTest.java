/*
 * Checks the shopping home that a fresh start in shopping mode lands on. The setup saves one store
 * as selected and marks a signed-in user. Helpers read the quick tiles and the slide menu row by
 * row, or click a row by its menu type. The tests cover tile order, menu sections, the screens a
 * pick starts, the ad carousel's fallback and leaving for the planning home.
 */
package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.SplashActivity;
import com.altario.standin.StandInServer;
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

/** The shopping home: its tiles and its sectioned slide menu follow the app configuration. */
@RunWith(RobolectricTestRunner.class)
public class S2GFeaturedActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // Store 12 is inserted and also named in the StoreId preference, and OnShop2Grow is set to
        // true. Together these make the splash route to S2GFeaturedActivity, which startUp casts
        // to.
        AppTestSupport.freshStart();
        Store store = new Store();
        store.storeId = "12";
        store.pseudoStoreId = "P12";
        store.name = "Main Street";
        ApplicationDatabaseAdapter.getInstance().insertStore(store);
        DataUtils.getAppPreferences().edit().putString("StoreId", "12").putString("UserGuid", "guid-1")
                .putBoolean("OnShop2Grow", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private S2GFeaturedActivity startUp() throws Exception {
        // followStart gives the screen the splash goes on to. If the start lands anywhere else,
        // the cast fails with ClassCastException.
        return (S2GFeaturedActivity) AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The entries and section headers of a menu layout, in the order shown. */
    private static List<Object> shown(S2GFeaturedActivity activity, int layoutId) {
        // A menu row carries its GenericMenuItem as its tag and contributes the item's type. Any
        // other child except the welcome text counts as a section header and contributes its text,
        // so the list mixes MenuEnum values and Strings.
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).getTag();
            if (tag instanceof GenericMenuItem) {
                shown.add(((GenericMenuItem) tag).type);
            } else if (layout.getChildAt(i).getId() != R.id.slidingMenu_welcomeMessage_textView) {
                shown.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    private static void click(S2GFeaturedActivity activity, int layoutId, MenuEnum type) {
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        // Only the first row with a matching type is clicked. If no row matches, the loop ends in
        // an AssertionError naming the type.
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).getTag();
            if (tag instanceof GenericMenuItem && ((GenericMenuItem) tag).type == type) {
                layout.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    @Test
    public void startUpShowsTheConfiguredTilesInTheirOrder() throws Exception {
        // The six tiles must appear in exactly this order, and no other tile may appear.
        assertEquals(Arrays.<Object>asList(MenuEnum.BROWSE_SPECIALS, MenuEnum.BROWSE_CATEGORIES, MenuEnum.SEARCH,
                MenuEnum.MY_LISTS, MenuEnum.PAST_PURCHASES, MenuEnum.VIRTUAL_PANTRY_ITEM),
                shown(startUp(), R.id.quick_menu_fragment_main_layout));
    }

    @Test
    public void theSlideMenuGroupsItsEntriesInConfiguredSections() throws Exception {
        // The first three entries sit above any header. After them come the Shop, My Account and
        // Store sections, each header followed by its entries.
        assertEquals(Arrays.<Object>asList(MenuEnum.MAIN_MENU, MenuEnum.S2G_HOME_ITEM, MenuEnum.SCAN_AND_SEARCH_BUTTON,
                "Shop", MenuEnum.BROWSE_CATEGORIES, MenuEnum.BROWSE_SPECIALS, MenuEnum.PAST_PURCHASES, MenuEnum.MY_LISTS,
                MenuEnum.VIRTUAL_PANTRY_ITEM, "My Account", MenuEnum.CART, MenuEnum.ORDERS,
                "Store", MenuEnum.LOCATOR_ITEM, MenuEnum.CANT_FIND_IT),
                shown(startUp(), R.id.shopping_fragment_main_layout));
    }

    @Test
    public void aPickStartsTheMappedScreenWithItsExtras() throws Exception {
        S2GFeaturedActivity home = startUp();
        click(home, R.id.shopping_fragment_main_layout, MenuEnum.CART);
        // getNextStartedActivity removes the intent it returns, so the next call sees the specials
        // start and not this cart start again.
        Intent cart = shadowOf(home).getNextStartedActivity();
        assertEquals(Cart.class.getName(), cart.getComponent().getClassName());
        assertEquals("FromSlideMenu", cart.getStringExtra("ActivityStartMode"));

        click(home, R.id.quick_menu_fragment_main_layout, MenuEnum.BROWSE_SPECIALS);
        Intent specials = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoriesBrowse.class.getName(), specials.getComponent().getClassName());
        assertEquals("CategoriesSpecials", specials.getStringExtra("ActivityContent"));
        // Besides the content extra, the clicked menu type travels in the intent as a serializable
        // extra.
        assertEquals(MenuEnum.BROWSE_SPECIALS, specials.getSerializableExtra("Menu Item Clicked"));
    }

    @Test
    public void whenNoAdArrivesAfterItsRetriesTheCarouselKeepsThePlaceholder() throws Exception {
        final S2GFeaturedActivity home = startUp();
        final View progress = home.findViewById(R.id.ad_view_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_ads_image).getVisibility());

        // Advancing the main looper's clock by three seconds lets the ad retries' delays run out.
        // The wait that follows ends once the progress view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTestSupport.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_ads_image).getVisibility());
        // With no ad, the placeholder image stays visible and the pager stays gone.
        assertEquals(View.GONE, home.findViewById(R.id.ad_view_pager).getVisibility());
    }

    @Test
    public void theMainMenuEntryLeavesShoppingForThePlanningHomeOnceConfirmed() throws Exception {
        S2GFeaturedActivity home = startUp();
        click(home, R.id.shopping_fragment_main_layout, MenuEnum.MAIN_MENU);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.message_enterP2GSection), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work runs on the looper, so idling is needed before the started
        // intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent planning = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), planning.getComponent().getClassName());
        // The default passed here is false, so the check only passes if the extra really is set to
        // true.
        assertTrue(planning.getBooleanExtra("menuVisible", false));
    }
}
