/*
 * Runs the checkout and order screens against a server started for each test, with a store chosen,
 * an account signed in and shopping mode on. Some steps are set up directly over HTTP through
 * call, which sends the app's own token so the server sees the same session. The screens are
 * driven through OnlineShoppingTest's helpers and through next, which waits for a started screen
 * of a given type and builds it. checkedOut walks a whole pickup checkout, while paymentStep and
 * deliveryStep open a single step. Assertions read both the screens and what the server returns.
 */
package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.CartManager;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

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

/** The checkout and its payment, orders placed from the cart: their list, their details and cancelling; the store's delivery check. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
        // as the store details service gives them
        com.altario.p2g.business.StoreManager.getInstance().selectedStore.hours = "Mon-Sun 7am-10pm";
        AccountTestSupport.signedInAsJane();
        // commit stores the shopping-mode flag synchronously, before any screen is built.
        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", true).commit();
    }

    @After
    public void tearDown() {
        CartManager.getInstance().cancelTimer();
        server.stop();
    }

    /** A request to the shop with the app's token; the answer's body. */
    static String call(StandInServer server, String method, String path, String body) throws Exception {
        // Paths are taken relative to the shop root of store 12, the store chosen in setUp.
        HttpURLConnection request = (HttpURLConnection) new URL(server.baseUrl() + "shop/12/" + path).openConnection();
        request.setRequestMethod(method);
        // Sending the token the app stored makes these calls part of the app's own session, so
        // items posted here show up in its cart.
        request.setRequestProperty("Authorization", DataUtils.getAuthToken("authorization.token"));
        if (body != null) {
            // When a body is given, it is written as UTF-8 and the stream is closed before the
            // response is read.
            request.setDoOutput(true);
            OutputStream out = request.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // getInputStream throws on an HTTP error status, so a refused call fails the test at this
        // point; readAllBytes reads the whole body.
        return new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aPlacedOrderIsListedWithTheCartTotalAndCanBeCancelled() throws Exception {
        Activity home = OnlineShoppingTest.enterShop();
        // the session's cart, ordered through the checkout's order link
        call(server, "POST", "cart", "{\"ItemType\":\"product\",\"ItemKey\":\"2001\",\"Quantity\":2,\"Notes\":\"\"}");
        call(server, "POST", "cart", "{\"ItemType\":\"product\",\"ItemKey\":\"2002\",\"Quantity\":1,\"Notes\":\"\"}");
        // The order link is taken by position, as the fifth WorkflowLinks entry at index 4, and is
        // checked to end with checkout/order before the order is placed.
        String orderLink = new JSONObject(call(server, "GET", "checkout", null)).getJSONArray("WorkflowLinks").getJSONObject(4).getString("Uri");
        assertTrue(orderLink.endsWith("checkout/order"));
        // The slot id is tomorrow's date (now plus 86400000 ms) written as yyyyMMdd and followed
        // by hour 14, ten digits in all, which yyyyMMddHH parses back to 14:00 of that day.
        String slot = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() + 86400000L)) + "14";
        call(server, "PUT", "checkout/fulfillment", "{\"TimeslotId\":" + slot + ",\"FulfillmentType\":\"pickup\"}");
        // Placing the order must empty the cart, which the next line checks.
        call(server, "POST", "checkout/order", null);
        assertEquals(0, new JSONObject(call(server, "GET", "cart", null)).getJSONArray("Items").length());

        Activity orders = OnlineShoppingTest.pick(home, MenuEnum.ORDERS);
        ListView list = (ListView) orders.findViewById(R.id.order_listing_list);
        // The only row totals $5.47; checkedOut's two of product 2001 come to $1.18, which leaves
        // $4.29 for the single 2002.
        assertEquals("[$5.47]", OnlineShoppingTest.rows(list, R.id.order_row_total).toString());
        // the row shows what the list's answer fills: the order's id and its slot's date and time
        java.util.Date at = new java.text.SimpleDateFormat("yyyyMMddHH", java.util.Locale.US).parse(slot);
        assertEquals("Order 1001\n" + DateFormatUtils.formatDateLocalized(at) + " " + DateFormatUtils.formatShortTime(at),
                OnlineShoppingTest.rows(list, R.id.order_row_id).get(0));

        // the first row is the section of new orders
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity details = AppTestSupport.followStart(orders);
        details.findViewById(R.id.order_details_cancel_order_btn).performClick();
        // Cancelling asks for confirmation, and the dialog's positive button sends the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's order status is polled until it reads Canceled; the test then waits for the
        // dialog whose message names order 1001.
        AppTestSupport.idleUntil(() -> "Canceled".equals(new JSONObject(call(server, "GET", "orders/1001", null)).getString("Status")));
        AppTestSupport.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1001"));

        // a second cancel is refused with the server's reason
        details.findViewById(R.id.order_details_cancel_order_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing message into the text "null", so the comparison does not
        // throw while no message has been set yet.
        AppTestSupport.idleUntil(() -> "This order can no longer be canceled.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void theStoreScreenOpenedInShoppingChecksDeliveryThroughTheFulfillmentsLink() throws Exception {
        OnlineShoppingTest.enterShop();
        // The zip code is stored before the store screen is built, so the delivery check that
        // screen runs uses it.
        DataUtils.getAppPreferences().edit().putString("UserZipcode", "62702").commit();
        final Activity store = Robolectric.buildActivity(StoreInformationActivity.class).setup().get();
        final TextView answer = (TextView) store.findViewById(R.id.store_details_delivery_range_response_tv);
        // The wait ends on any text at all; the assertion then requires the delivers-to-zip
        // message.
        AppTestSupport.idleUntil(() -> answer.getText().length() > 0);
        assertEquals(store.getString(R.string.storeDetails_deliversToZip), answer.getText().toString());
    }

    /**
     * The whole checkout of two bananas from the cart: pickup on the third day at its later time (the
     * earlier one is taken meanwhile), paid on the payment service's page, placed from the review.
     * Returns the confirmation.
     */
    private Activity checkedOut() throws Exception {
        // The product is put in the cart over HTTP before the cart screen opens, so the cart
        // screen loads it from the server.
        Activity home = OnlineShoppingTest.enterShop();
        call(server, "POST", "cart", "{\"ItemType\":\"product\",\"ItemKey\":\"2001\",\"Quantity\":2,\"Notes\":\"\"}");
        final Cart cart = (Cart) OnlineShoppingTest.pick(home, MenuEnum.CART);
        // Two items at $0.59 each give the $1.18 subtotal that the wait requires, together with an
        // enabled checkout button.
        AppTestSupport.idleUntil(() -> cart.findViewById(R.id.cart_proceed_checkout_btn).isEnabled()
                && ((TextView) cart.findViewById(R.id.cart_proceed_checkout_subtotal)).getText().toString().endsWith("$1.18"));
        cart.findViewById(R.id.cart_proceed_checkout_btn).performClick();
        Activity options = next(cart, CheckoutFulfillmentOptions.class);
        // Both kinds of fulfilment offered must be in checkoutParams by the time the options
        // screen has been built.
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("pickup", "delivery")),
                com.altario.s2g.business.CheckoutManager.getInstance().checkoutParams.keySet());

        // pickup: the store's pickup information, then its dates
        options.findViewById(R.id.fulfillment_options_pickup_btn).performClick();
        final Activity pickup = next(options, FulfillmentInformation.class);
        final TextView services = (TextView) pickup.findViewById(R.id.checkout_fulfillment_pickup_services);
        // The pickup services text arrives from the server after the screen opens, so the test
        // waits for it.
        AppTestSupport.idleUntil(() -> services.getText().length() > 0);
        assertEquals("Pick up at the store's service desk.", services.getText().toString());

        // the third day, then its first time; another shopper takes that time meanwhile
        pickup.findViewById(R.id.checkout_continue_btn).performClick();
        final CheckoutDate date = (CheckoutDate) next(pickup, CheckoutDate.class);
        final com.altario.s2g.business.CheckoutManager checkout = com.altario.s2g.business.CheckoutManager.getInstance();
        // All seven dates must be loaded before one is chosen; onDateSelected(2) picks the third,
        // and OK confirms it.
        AppTestSupport.idleUntil(() -> checkout.fulfillmentDates != null && checkout.fulfillmentDates.size() == 7);
        date.findViewById(R.id.checkout_date_current_date_btn).performClick();
        date.onDateSelected(2);
        date.findViewById(R.id.checkout_calendar_date_ok_btn).performClick();
        // Both times of the chosen date must be loaded before pickTime opens the time list.
        AppTestSupport.idleUntil(() -> checkout.fulfillmentTimes != null && checkout.fulfillmentTimes.size() == 2);
        pickTime(date, 0);
        // The first time is reserved from a second session before continue is pressed, so the
        // app's own reservation of it is refused with the server's message.
        takenByAnotherShopper(checkout.fulfillmentTime.durationMillis);
        date.findViewById(R.id.checkout_continue_btn).performClick();
        AppTestSupport.idleUntil(() -> ShoppingCartTest.alerts().contains("This time has just been taken."));
        // Dismissing the alert leaves the date screen open for a second choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        pickTime(date, 1);
        date.findViewById(R.id.checkout_continue_btn).performClick();
        final Activity payment = next(date, CheckoutPayment.class);
        AppTestSupport.idleUntil(() -> com.altario.s2g.business.PaymentManager.getInstance().paymentMethods != null);
        // The payment methods come from the payment service, and a card must be the first of them.
        assertEquals("Credit or debit card", com.altario.s2g.business.PaymentManager.getInstance().paymentMethods.payments.get(0).displayName);

        // the contact is the address book's default billing address; the card is paid on the payment service's page
        final TextView contact = (TextView) payment.findViewById(R.id.checkout_payment_contact_tv);
        AppTestSupport.idleUntil(() -> contact.getText().toString().contains("12 Elm Street"));
        payment.findViewById(R.id.checkout_continue_btn).performClick();
        // payOnTheVendorsPage returns the screen that its success redirect starts, which must be
        // the order review.
        Activity review = payOnTheVendorsPage(next(payment, PaymentVendor.class), "success");
        assertEquals(CheckoutOrderReview.class, review.getClass());
        final android.widget.Button place = (android.widget.Button) review.findViewById(R.id.checkout_continue_btn);
        // The place button must be enabled before it is clicked, so the test waits for that.
        AppTestSupport.idleUntil(place::isEnabled);
        place.performClick();
        return next(review, CheckoutOrderConfirmation.class);
    }

    @Test
    public void theWholeCheckoutFromTheCartPlacesTheOrderForTheReservedTimeAndEmptiesTheCart() throws Exception {
        Activity confirmation = checkedOut();
        // The confirmation's order id text must end with 1001, the id the order is then fetched
        // by.
        assertTrue(((TextView) confirmation.findViewById(R.id.checkout_order_confirmation_order_id_text)).getText().toString().endsWith("1001"));
        JSONObject order = new JSONObject(call(server, "GET", "orders/1001", null));
        assertEquals("$1.18", order.getString("OrderTotal"));
        com.altario.CircularData.s2g.data.FulfillmentTime reserved = com.altario.s2g.business.CheckoutManager.getInstance().fulfillmentTime;
        // The order's time must match the reserved slot's startTime, which shows that the second
        // time, chosen after the refusal, is the one that was placed.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(reserved.startTime),
                order.getString("FulfillmentDateTime"));
        assertEquals("pickup", order.getString("FulfillmentType"));
        // The placed order must leave the server's cart empty.
        assertEquals(0, new JSONObject(call(server, "GET", "cart", null)).getJSONArray("Items").length());
    }

    @Test
    public void theConfirmationSavesTheOrderAsAListWhichMyListsShow() throws Exception {
        Activity confirmation = checkedOut();
        EditText name = (EditText) confirmation.findViewById(R.id.checkout_order_confirmation_save_list_editText);
        // a name the shopper's lists already have is refused
        name.setText("Party");
        // IME_ACTION_GO submits the typed name as the keyboard's go key would.
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        AppTestSupport.idleUntil(() -> ShoppingCartTest.alerts().contains(confirmation.getString(R.string.mcOrderConfirmationController_listExistsError_message)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        name.setText("Bananas again");
        // A name the lists don't have yet is saved, and the success text then becomes visible.
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        final TextView saved = (TextView) confirmation.findViewById(R.id.checkout_order_confirmation_save_list_success_text);
        AppTestSupport.idleUntil(() -> saved.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Your list \"Bananas again\" was saved.", saved.getText().toString());

        Activity lists = OnlineShoppingTest.pick(confirmation, MenuEnum.MY_LISTS);
        ListView list = (ListView) lists.findViewById(R.id.lists_screen_category_list);
        // The saved order appears last, after the two lists the shopper already had.
        assertEquals(java.util.Arrays.asList("Weekly Basics", "Party", "Bananas again"), OnlineShoppingTest.rows(list, R.id.my_list_row_name));
        OnlineShoppingTest.clickRow(list, R.id.my_list_row_name, "Bananas again");
        Activity products = AppTestSupport.followStart(lists);
        // The saved list holds the single product that was ordered.
        assertEquals(java.util.Arrays.asList("Green Valley Bananas"),
                OnlineShoppingTest.rows((ListView) products.findViewById(R.id.browse_products_list), OnlineShoppingTest.NAME));
    }

    /**
     * Waits until the screen starts one of that type (the broadcasts of earlier steps may start
     * others), builds it and pauses the screen it leaves, as the platform does.
     */
    static Activity next(Activity from, Class<? extends Activity> type) throws Exception {
        // A one-element array holds the match because the lambda can only capture effectively
        // final locals.
        final android.content.Intent[] found = new android.content.Intent[1];
        AppTestSupport.idleUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so starts of other types are
            // dropped during the wait, which ends at the first intent of the wanted type.
            android.content.Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(type.getName())) {
                found[0] = started;
            }
            return found[0] != null;
        });
        // The screen is built from the matched intent, so it receives that intent's extras.
        Activity started = Robolectric.buildActivity(type, found[0]).setup().get();
        new android.app.Instrumentation().callActivityOnPause(from);
        return started;
    }

    /** The screens started since the last look (the started intents are the application's, whoever started them). */
    static java.util.List<String> started(Activity from) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // The loop drains the recorded starts, so a later call only sees screens started after
        // this one.
        for (android.content.Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /** Does what the web view does on the payment page: follows its Pay or Cancel link and hands on where it redirects. */
    static Activity payOnTheVendorsPage(Activity vendor, String choice) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) vendor.findViewById(R.id.payment_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page is fetched, and it must contain a link ending in /success or /cancel followed
        // by a quote, the link a user would tap.
        assertTrue(new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("/" + choice + "\""));
        HttpURLConnection link = (HttpURLConnection) new URL(page + "/" + choice).openConnection();
        // Redirects are not followed, so the 302's Location header, where the payment service
        // sends the browser back to, can be handed to the web view client just as the web view
        // would hand it.
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.getHeaderField("Location"));
        // Only a successful payment starts a screen; on cancel the vendor screen itself is
        // returned, so the caller can check that it finishes.
        return choice.equals("success") ? AppTestSupport.followStart(vendor) : vendor;
    }

    /** The payment step of a pickup checkout, opened with the product in the cart, once it shows the contact. */
    private CheckoutPayment paymentStep(String sku) throws Exception {
        return paymentStep(sku, "12 Elm Street");
    }

    private CheckoutPayment paymentStep(String sku, final String contact) throws Exception {
        OnlineShoppingTest.enterShop();
        call(server, "POST", "cart", "{\"ItemType\":\"product\",\"ItemKey\":\"" + sku + "\",\"Quantity\":1,\"Notes\":\"\"}");
        // as the fulfilment options screen chooses it
        com.altario.s2g.business.CheckoutManager.getInstance().slotKey = "pickup";
        final CheckoutPayment payment = Robolectric.buildActivity(CheckoutPayment.class).setup().get();
        // The wait ends once the contact line shows the expected text, which is either the default
        // address or, for an empty address book, the prompt to add one.
        AppTestSupport.idleUntil(() -> payment.contactTextView.getText().toString().contains(contact));
        return payment;
    }

    @Test
    public void anInvalidPromoCodeShowsTheServedErrorAndAValidOneLowersTheTotal() throws Exception {
        CheckoutPayment payment = paymentStep("1007");
        payment.promoCodeField.setText("BOGUS");
        // The promo code is checked when continue is pressed, and an invalid code keeps the
        // shopper on the payment step.
        payment.findViewById(R.id.checkout_continue_btn).performClick();
        AppTestSupport.idleUntil(() -> ShoppingCartTest.alerts().contains("The promo code BOGUS is not valid."));
        assertEquals(null, shadowOf(payment).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        payment.promoCodeField.setText("SAVE2");
        payment.findViewById(R.id.checkout_continue_btn).performClick();
        next(payment, PaymentVendor.class);
        // The checkout's Value is read from the server once the valid code has been accepted, and
        // it must show the lowered total.
        assertEquals("$2.59", new JSONObject(call(server, "GET", "checkout", null)).getString("Value"));
    }

    @Test
    public void aCancelledPaymentReturnsToThePaymentStep() throws Exception {
        CheckoutPayment payment = paymentStep("2001");
        payment.findViewById(R.id.checkout_continue_btn).performClick();
        Activity vendor = payOnTheVendorsPage(next(payment, PaymentVendor.class), "cancel");
        // The vendor screen must finish after the cancel redirect.
        AppTestSupport.idleUntil(vendor::isFinishing);
        // nothing but the payment page (which the payment step's doubled answer opened twice) was started
        java.util.List<String> others = started(vendor);
        // removeIf drops every payment page entry, however many there are, so only other screens
        // remain to be checked.
        others.removeIf(PaymentVendor.class.getName()::equals);
        assertEquals(java.util.Collections.emptyList(), others);
        // A cancelled payment must leave no order on the server.
        assertEquals(0, new JSONObject(call(server, "GET", "orders", null)).getJSONArray("Orders").length());
    }

    @Test
    public void thePaymentNeedsAContactWhichANewAddressGivesOnceEveryRequiredFieldIsFilled() throws Exception {
        // Sam's address book is empty
        AccountTestSupport.signedInAsSam();
        // The expected contact is the add-an-address prompt, so the wait ends once the empty
        // address book has been read.
        CheckoutPayment payment = paymentStep("2001", "Tap here to add an address.");
        payment.findViewById(R.id.checkout_continue_btn).performClick();
        // Continuing with no contact must raise exactly one alert, the enter-contact message.
        assertEquals(java.util.Arrays.asList(payment.getString(R.string.message_enterContactInfo)), ShoppingCartTest.alerts());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        payment.findViewById(R.id.checkout_payment_contact_layout).performClick();
        Activity form = next(payment, AddressActivity.class);
        int[] fields = {R.id.address_first_name_et, R.id.address_last_name_et, R.id.address_street1_et, R.id.address_city_et,
                R.id.address_region_et, R.id.address_postal_code_et, R.id.address_phone_et};
        // The values pair with the fields by index; the city at index 3 is left empty to trip the
        // required-fields check.
        String[] values = {"Sam", "Baker", "5 Oak Road", "", "IL", "62702", "555-0199"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.checkout_continue_btn).performClick();
        assertTrue(ShoppingCartTest.alerts().contains(form.getString(R.string.mcAddress_allFieldsRequired_text)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form must stay open, starting no screen, while a field is missing.
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.address_city_et)).setText("Springfield");
        form.findViewById(R.id.checkout_continue_btn).performClick();
        final CheckoutPayment again = (CheckoutPayment) next(form, CheckoutPayment.class);
        AppTestSupport.idleUntil(() -> again.contactTextView.getText().toString().contains("5 Oak Road"));
        // The contact text lays the address out over four lines: the name, the street, the city
        // with region and postal code, and the phone.
        assertEquals("Sam Baker\n5 Oak Road\nSpringfield, IL, 62702\n555-0199", again.contactTextView.getText().toString());
        HttpURLConnection get = (HttpURLConnection) new URL(server.baseUrl()
                + "users/userid/" + AccountTestSupport.SAM_GUID + "/chainId/1/addresses?email=sam%40example.com").openConnection();
        // The address book is read with a different Authorization value from the one the shop
        // calls use.
        get.setRequestProperty("Authorization", "user-key");
        String book = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The new address must have been saved to the book and made its default billing address,
        // under id a1.
        assertTrue(book, book.contains("<DefaultBillingId>a1</DefaultBillingId>") && book.contains("<Street1>5 Oak Road</Street1>"));
    }

    /** A product in the cart, checked out by delivery: the delivery screen. */
    private Activity deliveryStep() throws Exception {
        Activity home = OnlineShoppingTest.enterShop();
        call(server, "POST", "cart", "{\"ItemType\":\"product\",\"ItemKey\":\"2001\",\"Quantity\":1,\"Notes\":\"\"}");
        final Cart cart = (Cart) OnlineShoppingTest.pick(home, MenuEnum.CART);
        // Only the enabled checkout button is waited for here; the subtotal is not checked.
        AppTestSupport.idleUntil(() -> cart.findViewById(R.id.cart_proceed_checkout_btn).isEnabled());
        cart.findViewById(R.id.cart_proceed_checkout_btn).performClick();
        Activity options = next(cart, CheckoutFulfillmentOptions.class);
        options.findViewById(R.id.fulfillment_options_delivery_btn).performClick();
        return next(options, FulfillmentInformation.class);
    }

    @Test
    public void aDeliveryGoesToTheAddressBooksShippingAddressWhenTheStoreDeliversThere() throws Exception {
        final Activity delivery = deliveryStep();
        final TextView address = (TextView) delivery.findViewById(R.id.checkout_fulfillment_delivery_location);
        // Three things must settle first: the shipping address shown, the district option loaded,
        // and no request pending.
        AppTestSupport.idleUntil(() -> address.getText().toString().contains("12 Elm Street")
                && com.altario.s2g.business.CheckoutManager.getInstance().districtOption != null
                && AppTestSupport.noRequestPending());
        // the store names its delivery area, which the shopper chooses (the last in the list)
        assertTrue(ShoppingCartTest.alerts().contains(delivery.getString(R.string.mcCheckoutLocation_delivery_additionalInfo_message_text)));
        // Continuing before a district is chosen must not start the date screen.
        delivery.findViewById(R.id.checkout_continue_btn).performClick();
        // started drains the recorded starts, so the final check sees only starts made after this
        // line.
        assertTrue(!started(delivery).contains(CheckoutDate.class.getName()));
        delivery.findViewById(R.id.checkout_delivery_districts_btn).performClick();
        android.widget.ListView areas = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Delivery to 62701", areas.getAdapter().getItem(areas.getCount() - 1).toString());
        // The last item of the dialog's list is the area named in the assertion, and it is clicked
        // to choose it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(areas.getCount() - 1);
        delivery.findViewById(R.id.checkout_continue_btn).performClick();
        // next takes the start of the first date screen.
        next(delivery, CheckoutDate.class);
        // the saved address is answered once, so one date screen opens
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second start of the date screen would be recorded by now, and there must be none.
        assertFalse(started(delivery).contains(CheckoutDate.class.getName()));
    }

    @Test
    public void aDeliveryWithAnEmptyAddressBookAsksForAnAddressWithNoSpinnerLeft() throws Exception {
        // Sam's address book is empty
        AccountTestSupport.signedInAsSam();
        final Activity delivery = deliveryStep();
        final TextView address = (TextView) delivery.findViewById(R.id.checkout_fulfillment_delivery_location);
        final String instructions = delivery.getString(R.string.mcCheckoutLocation_delivery_noAddressInstructions_text);
        // The no-address instructions must replace the address text; the wait also requires that
        // no request is pending, so the spinner check sees the settled state.
        AppTestSupport.idleUntil(() -> address.getText().toString().equals(instructions) && AppTestSupport.noRequestPending());
        assertFalse(AppTestSupport.spinnerShowing());
    }

    private static void pickTime(Activity date, int position) {
        // Tapping the time button opens a dialog listing the times, and the item at the given
        // position is clicked in it.
        date.findViewById(R.id.checkout_date_current_time_btn).performClick();
        AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(times).clickOnItem(position);
    }

    /** Another shopper's session reserves the time slot. */
    private void takenByAnotherShopper(long slot) throws Exception {
        // A separate session is made by asking auth/token for a token under a different user id.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "auth/token").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Authorization", "auth-key");
        post.setDoOutput(true);
        post.getOutputStream().write("{\"UserId\":\"another-shopper\"}".getBytes(StandardCharsets.UTF_8));
        String token = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("Token");
        // That token reserves the slot through the same fulfillment call the checkout uses, and a
        // 200 response confirms the reservation was taken.
        HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "shop/12/checkout/fulfillment").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Authorization", token);
        put.setDoOutput(true);
        put.getOutputStream().write(("{\"TimeslotId\":" + slot + ",\"FulfillmentType\":\"pickup\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
    }
}
