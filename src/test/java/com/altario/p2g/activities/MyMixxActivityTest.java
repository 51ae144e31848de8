package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.MyMixxSummaryItem;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.standin.CouponsService;
import com.altario.standin.StandInServer;
import com.altario.util.ActivityUtil;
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

/** The MyMixx dashboard (D5), clipping from it (D2, D3) and the points on the card (D6). */
@RunWith(RobolectricTestRunner.class)
public class MyMixxActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is handed to freshStartWith, so the app's addresses follow the port that
        // start(0) gave.
        server = StandInServer.start(0);
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
        AccountTestSupport.signedInAsJane();
    }

    @After
    public void tearDown() {
        ActivityUtil.dismissProgressDialog();
        server.stop();
    }

    private static Activity openFromHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_myMixx_imageButton).performClick();
        return AppTestSupport.followStart(home);
    }

    private static MyMixxSummaryItem tile(Activity activity, int position) {
        // Reads the adapter item at that position, which carries the tile's menu id and its
        // summary; the summary is null until its data arrives.
        return (MyMixxSummaryItem) ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getItem(position);
    }

    @Test
    public void theTilesStandInTheirConfiguredPlaces() throws Exception {
        // Key and value pairs, so the loop steps by two and sets each key to the following entry.
        String[] places = {"MyMixxShoppingListPosition", "0", "MyMixxSpecialsPosition", "1", "MyMixxSavingsPosition", "2",
                "MyMixxClippedCouponsPosition", "3"};
        for (int i = 0; i < places.length; i += 2) {
            ConfigurationManager.getInstance().setValue(places[i], places[i + 1]);
        }
        Activity myMixx = openFromHome();
        List<Integer> tiles = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            tiles.add(tile(myMixx, i).menuId);
        }
        assertEquals(Arrays.asList(R.id.myMixx_shoppingList_tile, R.id.myMixx_circular_tile, R.id.myMixx_totalSavings_tile,
                R.id.myMixx_clippedCoupons_tile), tiles);
        // Summaries load asynchronously, so the clipped coupons tile is awaited before its value
        // is read.
        AppTestSupport.idleUntil(() -> tile(myMixx, 3).summary != null);
        assertEquals("$0.00", tile(myMixx, 3).summary);
    }

    @Test
    public void aClipMovesTheCouponToTheCardRaisesItsValueAndLeavesTheAvailableList() throws Exception {
        Activity myMixx = openFromHome();
        // The dashboard lists coupons in a different order from the coupon screen, so row 2 here
        // is the coupon clipped below.
        assertEquals(Arrays.asList("Crunchy Oats", "Blue Farm", "Golden Crust"), CouponListingActivityTest.brands(myMixx));
        AppTestSupport.idleUntil(() -> "$0.00".equals(tile(myMixx, 0).summary));

        CouponListingActivityTest.clip(myMixx, 2);
        // With the default places, tile 0 carries the clipped value, which goes from $0.00 to
        // $2.00 once the coupon is on the card.
        AppTestSupport.idleUntil(() -> "$2.00".equals(tile(myMixx, 0).summary));
        assertTrue(CouponsService.latest().card("41234567890").contains("503"));
        // The clip also adds the coupon to the shopping list table under its full name, found here
        // by coupon id.
        Cursor onList = ApplicationDatabaseAdapter.getInstance().database.rawQuery("SELECT name FROM SL_COUPONS WHERE coupon_id='503'", null);
        assertTrue(onList.moveToFirst());
        assertEquals("Golden Crust Bread", onList.getString(0));
        onList.close();

        // A newly opened dashboard no longer lists the clipped coupon among those available.
        assertEquals(Arrays.asList("Crunchy Oats", "Blue Farm"), CouponListingActivityTest.brands(openFromHome()));
    }

    @Test
    public void theClippedCouponsTileListsTheCouponsOnTheCard() throws Exception {
        // Sam's card holds the Blue Farm coupon
        DataUtils.getAppPreferences().edit().putString("UserGuid", AccountTestSupport.SAM_GUID)
                .putString("UserEmail", "sam@example.com").putString("UserFSN", "41234567891").commit();
        Activity myMixx = openFromHome();
        // Tile 0 shows the value already on that card before anything is clipped.
        AppTestSupport.idleUntil(() -> "$0.50".equals(tile(myMixx, 0).summary));
        GridView grid = (GridView) myMixx.findViewById(R.id.gridView);
        // Clicking grid position 0 opens the shopping list screen with the coupons on the card.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShoppingListActivity clipped = (ShoppingListActivity) AppTestSupport.followStart(myMixx);
        // The stored retrieval date shows the list has been fetched, so the rows are read only
        // after it is set.
        AppTestSupport.idleUntil(() -> DataUtils.getAppPreferences().contains("LastSlRetrievalDate"));
        // the coupon's row, under its category, starts with its value
        assertEquals(Arrays.asList("[Your Points]", "Your points will show here", "[Dairy]", "0.50"), ShoppingListActivityTest.shown(clipped));
    }

    @Test
    public void thePointsTileShowsTheStoredPointsAndTheirTotal() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivityTest.row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.YOUR_POINTS_ITEM).performClick();
        Activity rewards = AppTestSupport.followStart(home);
        // The total view exists only once the points layout is in, so the wait is on the view
        // being found.
        AppTestSupport.idleUntil(() -> rewards.findViewById(R.id.rewards_screen_points_total_amount) != null);

        // The total is the sum of the two amounts below: 120.00 plus 35.50 gives 155.50.
        assertEquals("155.50", ((TextView) rewards.findViewById(R.id.rewards_screen_points_total_amount)).getText().toString());
        assertEquals("Shopper Points", ((TextView) rewards.findViewById(R.id.rewards_screen_points_name)).getText().toString());
        LinearLayout amounts = (LinearLayout) rewards.findViewById(R.id.rewards_screen_points_amount);
        assertEquals("120.00", ((TextView) amounts.getChildAt(0)).getText().toString());
        assertEquals("35.50", ((TextView) amounts.getChildAt(1)).getText().toString());
        // the points were fetched: no offline notice
        assertNull(AppTestSupport.latestAnswer());
    }
}
