/*
 * Robolectric tests that open the product details screen as a notification would, with a
 * fromScreen value, a circular id and an item id in the intent, against a local StandInServer.
 * Setup uses the circular page tests' helper to start the app with a store, and then records store
 * 12 under the notification preference. Teardown closes every activity those helpers opened before
 * the server stops. One test waits for a known item's name and price. The other checks that an
 * unknown item id leads to the circular page for the same circular.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job C6: the details of the one circular item a notification names. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        CircularPageViewActivityTest.startWithStore(server, "circular-key");
        // Written before any details screen is opened, so the value is already in the preference
        // file when that screen starts.
        DataUtils.getAppContext().getSharedPreferences("notification.preference", 0).edit()
                .putString("proximity.store.id.key", "12").commit();
    }

    @After
    public void tearDown() {
        // Activities are closed first and the server second, so no activity from this test is
        // still open once its port is released.
        CircularPageViewActivityTest.closeAll();
        server.stop();
    }

    private Activity openNotifiedItem(String itemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("fromScreen", ProductDetailsEnum.NOTIFICATION).putExtra("circularId", "W51").putExtra("itemId", itemId);
        return CircularPageViewActivityTest.open(ProductDetailsActivity.class, intent);
    }

    @Test
    public void aNotifiedItemIsLoadedAndShown() throws Exception {
        final Activity details = openNotifiedItem("103");
        // The name view exists only after the details have loaded, so the test waits for it
        // instead of asserting at once.
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.productDetails_name) != null);
        assertEquals("Sourdough Bread", ((TextView) details.findViewById(R.id.productDetails_name)).getText().toString());
        assertEquals("$3.49", ((TextView) details.findViewById(R.id.productDetails_price)).getText().toString());
    }

    @Test
    public void anUnknownItemOpensItsCircularInstead() throws Exception {
        // follow returns the activity the details screen started; the W51 circular id from the
        // intent must reach it unchanged.
        Activity next = CircularPageViewActivityTest.follow(openNotifiedItem("999"));
        assertEquals(CircularPageViewActivity.class, next.getClass());
        assertEquals("W51", next.getIntent().getStringExtra("circularId"));
    }
}
