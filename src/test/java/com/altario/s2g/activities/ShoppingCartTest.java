package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.CartManager;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The online cart: adding from a product list, the cart screen's quantities, removal, emptying, substitutions, comments. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Unlike the other tests here, this server starts with 0 rather than DEFAULT_PORT.
        // Expected URLs are therefore built from server.baseUrl().
        server = StandInServer.start(0);
        AccountTestSupport.freshStartWith(server);
    }

    @After
    public void tearDown() {
        // CartManager is a singleton that outlives the test, so its timer is cancelled before the
        // server goes away.
        CartManager.getInstance().cancelTimer();
        server.stop();
    }

    /** What the server holds at that path of the shop, asked with the app's token. */
    private JSONObject held(String path) throws Exception {
        // A GET with no body; the reply is parsed as one JSON object.
        return new JSONObject(OrdersTest.call(server, "GET", path, null));
    }

    private List<String> cartNames() throws Exception {
        JSONArray items = held("cart").getJSONArray("Items");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            // Each item becomes name plus quantity, for example Bananas x2. The tests compare
            // these strings in server order.
            names.add(items.getJSONObject(i).getString("Name") + " x" + items.getJSONObject(i).getInt("Quantity"));
        }
        return names;
    }

    /** The shop's home, with my store, the signed-in shopper and the shopping mode as earlier visits leave them. */
    private static Activity shop() throws Exception {
        // Selects the store, signs the test shopper in and turns shopping mode on before entering
        // the shop.
        AccountTestSupport.storeSelected();
        AccountTestSupport.signedInAsJane();
        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", true).commit();
        return OnlineShoppingTest.enterShop();
    }

    /**
     * The shop's home reached as a new shopper does: my store, which has an online sister store,
     * chosen in the store locator; "Shop Online" on the home screen asks to sign in; after signing
     * in, "Shop Online" again and yes to the sister store.
     */
    private static Activity shopReachedFromMyStore() throws Exception {
        StoreLocator locator = StoreLocatorTest.searched("Springfield, IL");
        StoreLocatorTest.setAsMyStore(locator, 0);
        Activity home = AppTestSupport.followStart(locator);
        // Waits for the sister store lookup to finish; until then Shop Online cannot offer the
        // online store.
        AppTestSupport.idleUntil(() -> com.altario.p2g.business.StoreManager.getInstance().getSisterStore() != null);
        OnlineShoppingTest.entry(home, R.id.quick_menu_fragment_main_layout, MenuEnum.S2G_ITEM).performClick();
        // This yes answers the sign-in prompt, and the sign-in screen follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity signIn = AppTestSupport.followStart(home);
        com.altario.p2g.activities.SignInActivityTest.enter((com.altario.p2g.activities.SignInActivity) signIn, "jane@example.com", "secret12");
        com.altario.p2g.activities.SignInActivityTest.clubsSaved(signIn);
        home = OrdersTest.next(signIn, com.altario.p2g.activities.HomeActivity.class);
        OnlineShoppingTest.entry(home, R.id.quick_menu_fragment_main_layout, MenuEnum.S2G_ITEM).performClick();
        // Exactly one alert must be showing: the sister-store change message, with the online
        // store's name filling both of its placeholders.
        assertEquals(Arrays.asList(home.getString(R.string.message_sisterStoreChange, "Springfield Online", "Springfield Online")), alerts());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity shop = OrdersTest.next(home, S2GFeaturedActivity.class);
        OnlineShoppingTest.cartLoaded(shop);
        return shop;
    }

    /** The fruit of the catalogue, listed from the categories. */
    private static ProductListing fruit(Activity home) throws Exception {
        Activity browse = OnlineShoppingTest.pick(home, MenuEnum.BROWSE_CATEGORIES);
        ListView list = (ListView) browse.findViewById(R.id.browse_categories_category_list);
        OnlineShoppingTest.clickRow(list, R.id.category_row_category_name, "Produce");
        // The subcategories load after Produce is clicked, so the test waits for Fruit to appear
        // before clicking it.
        AppTestSupport.idleUntil(() -> OnlineShoppingTest.rows(list, R.id.category_row_category_name).contains("Fruit"));
        OnlineShoppingTest.clickRow(list, R.id.category_row_category_name, "Fruit");
        return (ProductListing) AppTestSupport.followStart(browse);
    }

    /** The row of a list (product list or cart) whose product name ends with the text. */
    private static View row(ListView list, String name) throws Exception {
        // Products load asynchronously, so rows are only read once the adapter exists and holds at
        // least one.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With no view to reuse, the adapter builds a new row for each call.
            View row = adapter.getView(i, null, list);
            TextView text = (TextView) row.findViewById(OnlineShoppingTest.NAME);
            // The match uses endsWith and returns the first matching row. Rows without the name
            // view are skipped.
            if (text != null && text.getText().toString().endsWith(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The messages of the alerts shown (progress dialogs aside). */
    static List<String> alerts() {
        List<String> messages = new ArrayList<String>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it has to be excluded explicitly.
            // Dismissed dialogs are left out as well.
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    /**
     * Waits for an add's answer. Its receivers take the add's sticky broadcast back
     * (removeStickyBroadcast), which Robolectric does not do: it keeps the broadcast and hands it
     * at once to each list row registering later, before the row holds its product. So the test
     * takes it back here.
     */
    private void added(int items) throws Exception {
        // Polls the server every 10 ms for up to 15 seconds. If the deadline passes, the method
        // carries on and the later assertions decide the outcome.
        long deadline = System.currentTimeMillis() + 15000;
        while (held("cart").getJSONArray("Items").length() < items && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // The pause gives the app time to handle the answer before its broadcasts are taken back.
        Thread.sleep(300);
        clearSticky();
        settled();
    }

    private static void clearSticky() throws Exception {
        // Robolectric keeps sticky intents in a private map on its instrumentation shadow. The map
        // is reached by reflection and emptied.
        java.lang.reflect.Field sticky = org.robolectric.shadows.ShadowInstrumentation.class.getDeclaredField("stickyIntents");
        sticky.setAccessible(true);
        ((java.util.Map<?, ?>) sticky.get(org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()))).clear();
    }

    private static void settled() throws Exception {
        // The cart is settled once no product request is pending and no summary request is
        // pending.
        AppTestSupport.idleUntil(() -> CartManager.getInstance().pendingProductRequests == 0 && !CartManager.getInstance().summaryPending);
    }

    /** Adds Bananas and Gala Apples from the fruit list, then opens the cart. */
    private Cart cartWithBananasAndApples(Activity home) throws Exception {
        ProductListing fruit = fruit(home);
        ListView list = (ListView) fruit.findViewById(R.id.browse_products_list);
        // both rows are made before the adds: a row made later would meet the add's sticky broadcast
        View bananas = row(list, "Bananas");
        View apples = row(list, "Gala Apples");
        bananas.findViewById(R.id.browse_product_row_add_to_cart_button).performClick();
        // The counts are cumulative: added(1) waits for the first item and added(2) for both
        // items.
        added(1);
        apples.findViewById(R.id.browse_product_row_add_to_cart_button).performClick();
        added(2);
        Cart cart = (Cart) OnlineShoppingTest.pick(fruit, MenuEnum.CART);
        // The subtotal only shows a dollar sign once the cart summary has arrived.
        AppTestSupport.idleUntil(() -> subtotal(cart).contains("$"));
        return cart;
    }

    private static String subtotal(Cart cart) {
        return ((TextView) cart.findViewById(R.id.cart_proceed_checkout_subtotal)).getText().toString();
    }

    @Test
    public void inTheShopReachedFromMyStoreTwoAddedProductsShowInTheCartWithTheirTotal() throws Exception {
        Cart cart = cartWithBananasAndApples(shopReachedFromMyStore());
        assertEquals(server.baseUrl() + "shop/201/cart", DataUtils.getServiceUrl("cart"));
        assertEquals(Arrays.asList("Bananas x1", "Gala Apples x1"), cartNames());
        // With one of each item, the subtotal is 4.88. The later totals show that bananas cost
        // 0.59, so Gala Apples cost 4.29. The subtotal text is passed as the failure message.
        assertTrue(subtotal(cart), subtotal(cart).endsWith("$4.88"));
        ListView list = (ListView) cart.findViewById(R.id.cart_list);
        // row() throws if the product is missing from the cart screen's list.
        row(list, "Bananas");
        row(list, "Gala Apples");
    }

    @Test
    public void aQuantityChangeChangesTheTotalAndOneLessThanOneRemovesTheItem() throws Exception {
        final Cart cart = cartWithBananasAndApples(shop());
        ListView list = (ListView) cart.findViewById(R.id.cart_list);
        View bananas = row(list, "Bananas");
        View apples = row(list, "Gala Apples");
        bananas.findViewById(R.id.browse_product_row_plus_button).performClick();
        // 4.88 plus a second banana at 0.59 gives 5.47.
        AppTestSupport.idleUntil(() -> subtotal(cart).endsWith("$5.47"));
        assertEquals(Arrays.asList("Bananas x2", "Gala Apples x1"), cartNames());
        // Takes back the broadcast left by the quantity change before the next change is made.
        clearSticky();

        // at a quantity of one, the minus button removes the item rather than asking for zero
        apples.findViewById(R.id.browse_product_row_minus_button).performClick();
        // What remains is two bananas: 2 × 0.59 = 1.18.
        AppTestSupport.idleUntil(() -> subtotal(cart).endsWith("$1.18"));
        assertEquals(Arrays.asList("Bananas x2"), cartNames());
    }

    @Test
    public void emptyingTheCartAsksFirst() throws Exception {
        final Cart cart = cartWithBananasAndApples(shop());
        // the button sits in the list's footer
        java.lang.reflect.Field empty = Cart.class.getDeclaredField("emptyCartButton");
        // The private emptyCartButton field is read by reflection and clicked, and the
        // confirmation is then accepted.
        empty.setAccessible(true);
        ((View) empty.get(cart)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is hidden once the cart is empty.
        AppTestSupport.idleUntil(() -> cart.findViewById(R.id.cart_list).getVisibility() == View.GONE);
        assertEquals(Arrays.asList(), cartNames());
        // On an empty cart, the checkout button no longer takes clicks.
        assertFalse(cart.findViewById(R.id.cart_proceed_checkout_btn).isClickable());
    }

    @Test
    public void substitutionsAndCommentsAreStored() throws Exception {
        Cart cart = cartWithBananasAndApples(shop());
        // Waits until the substitutions setting has loaded, so the button toggles from a known
        // state, which is true on the server.
        AppTestSupport.idleUntil(() -> CartManager.getInstance().cart.substitutions != null);
        assertTrue(held("cart/substitutions").getBoolean("AllowsSubstitutions"));
        cart.substitutionsButton.performClick();
        AppTestSupport.idleUntil(() -> !held("cart/substitutions").getBoolean("AllowsSubstitutions"));

        cart.commentsEditText.setText("Ripe bananas, please");
        cart.findViewById(R.id.cart_add_notes_ok_btn).performClick();
        // The note is saved when its OK button is pressed; the wait ends once the server holds the
        // same text.
        AppTestSupport.idleUntil(() -> held("cart/comments").getString("Comments").equals("Ripe bananas, please"));
    }

    @Test
    public void anAddTheServerRefusesShowsItsMessage() throws Exception {
        ProductListing fruit = fruit(shop());
        row((ListView) fruit.findViewById(R.id.browse_products_list), "Strawberries")
                .findViewById(R.id.browse_product_row_add_to_cart_button).performClick();
        // The server's refusal text is shown as an alert, word for word, and nothing reaches the
        // cart.
        AppTestSupport.idleUntil(() -> alerts().contains("Strawberries is sold out."));
        assertEquals(Arrays.asList(), cartNames());
    }

    @Test
    public void aFreeTextItemIsAddedButNotAtQuantityZero() throws Exception {
        Activity cantFind = OnlineShoppingTest.pick(shop(), MenuEnum.CANT_FIND_IT);
        ((EditText) cantFind.findViewById(R.id.user_defined_description_editText)).setText("Birthday candles");
        ((EditText) cantFind.findViewById(R.id.user_defined_size_editText)).setText("24 ct");
        ((EditText) cantFind.findViewById(R.id.user_defined_qty_editText)).setText("0");
        cantFind.findViewById(R.id.user_defined_add_to_cart_btn).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // A quantity of 0 is refused with the quantity message. Because the cart later holds only
        // the two candles, this attempt added nothing.
        assertEquals(cantFind.getString(R.string.cantFindIt_quantityMessage), shadowOf(refused).getMessage().toString());

        ((EditText) cantFind.findViewById(R.id.user_defined_qty_editText)).setText("2");
        cantFind.findViewById(R.id.user_defined_add_to_cart_btn).performClick();
        added(1);
        AppTestSupport.idleUntil(() -> cartNames().equals(Arrays.asList("Birthday candles x2")));
        // Free-text items are filed under the Requested Items category and carry no CurrentPrice.
        assertEquals("Requested Items", held("cart").getJSONArray("Items").getJSONObject(0).getString("Category"));
        assertFalse(held("cart").getJSONArray("Items").getJSONObject(0).has("CurrentPrice"));
    }
}
