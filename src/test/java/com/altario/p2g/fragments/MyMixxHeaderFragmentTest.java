/*
 * Opens MyMixxActivity for a user signed in through ReceiptListingActivityTest's signIn, after
 * setting the configuration that lays out four header tiles, and waits for the savings tile's
 * summary to be filled in from the receipts served by the StandInServer.
 */
package com.altario.p2g.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.MyMixxSummaryItem;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.MyMixxActivity;
import com.altario.p2g.activities.ReceiptListingActivityTest;
import com.altario.standin.StandInServer;
import com.altario.util.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job RC4: the MyMixx header shows the savings of all the user's receipts. */
@RunWith(RobolectricTestRunner.class)
public class MyMixxHeaderFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // Dismissed before the server stops, so no progress dialog outlives the test.
        ActivityUtil.dismissProgressDialog();
        server.stop();
    }

    @Test
    public void theSavingsTileSumsTheSavingsOfAllReceipts() throws Exception {
        ReceiptListingActivityTest.signIn(server, "auth-key", ReceiptListingActivityTest.JANE);
        // The positions put the savings tile at 1, which is why the grid's item 1 is read below.
        String[] tiles = {"MyMixxItemsNumber", "4", "MyMixxClippedCouponsPosition", "0", "MyMixxSavingsPosition", "1",
                "MyMixxShoppingListPosition", "2", "MyMixxSpecialsPosition", "3"};
        for (int i = 0; i < tiles.length; i += 2) {
            ConfigurationManager.getInstance().setValue(tiles[i], tiles[i + 1]);
        }
        final MyMixxActivity activity = Robolectric.buildActivity(MyMixxActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The summary starts null and is set once the receipts are answered, so the wait ends on
        // the first non-null value.
        AppTestSupport.idleUntil(() -> ((MyMixxSummaryItem) grid.getAdapter().getItem(1)).summary != null);
        assertEquals("$8.79", ((MyMixxSummaryItem) grid.getAdapter().getItem(1)).summary);
    }
}
