package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.CartManager;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Orders placed from the cart: their list, their details and cancelling; the store's delivery check. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
        AccountTestSupport.signedInAsJane();
        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", true).commit();
    }

    @After
    public void tearDown() {
        CartManager.getInstance().cancelTimer();
        server.stop();
    }

    /** A request to the shop with the app's token; the answer's body. */
    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection request = (HttpURLConnection) new URL(server.baseUrl() + "shop/12/" + path).openConnection();
        request.setRequestMethod(method);
        request.setRequestProperty("Authorization", DataUtils.getAuthToken("authorization.token"));
        if (body != null) {
            request.setDoOutput(true);
            OutputStream out = request.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aPlacedOrderIsListedWithTheCartTotalAndCanBeCancelled() throws Exception {
        Activity home = OnlineShoppingTest.enterShop();
        // the session's cart, ordered through the checkout's order link
        call("POST", "cart", "{\"ItemType\":\"product\",\"ItemKey\":\"2001\",\"Quantity\":2,\"Notes\":\"\"}");
        call("POST", "cart", "{\"ItemType\":\"product\",\"ItemKey\":\"2002\",\"Quantity\":1,\"Notes\":\"\"}");
        String orderLink = new JSONObject(call("GET", "checkout", null)).getJSONArray("WorkflowLinks").getJSONObject(4).getString("Uri");
        assertTrue(orderLink.endsWith("checkout/order"));
        call("POST", "checkout/order", null);
        assertEquals(0, new JSONObject(call("GET", "cart", null)).getJSONArray("Items").length());

        Activity orders = OnlineShoppingTest.pick(home, MenuEnum.ORDERS);
        ListView list = (ListView) orders.findViewById(R.id.order_listing_list);
        assertEquals("[$5.47]", OnlineShoppingTest.rows(list, R.id.order_row_total).toString());
        assertTrue(OnlineShoppingTest.rows(list, R.id.order_row_id).get(0).contains("1001"));

        // the first row is the section of new orders
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity details = AppTestSupport.followStart(orders);
        details.findViewById(R.id.order_details_cancel_order_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> "Canceled".equals(new JSONObject(call("GET", "orders/1001", null)).getString("Status")));
        AppTestSupport.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1001"));
    }

    @Test
    public void theStoreScreenOpenedInShoppingChecksDeliveryThroughTheFulfillmentsLink() throws Exception {
        OnlineShoppingTest.enterShop();
        DataUtils.getAppPreferences().edit().putString("UserZipcode", "62702").commit();
        com.altario.p2g.business.StoreManager.getInstance().selectedStore.hours = "Mon-Sun 7am-10pm";
        final Activity store = Robolectric.buildActivity(StoreInformationActivity.class).setup().get();
        final TextView answer = (TextView) store.findViewById(R.id.store_details_delivery_range_response_tv);
        AppTestSupport.idleUntil(() -> answer.getText().length() > 0);
        assertEquals(store.getString(R.string.storeDetails_deliversToZip), answer.getText().toString());
    }
}
