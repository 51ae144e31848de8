/*
 * Drives the online shopping screens under Robolectric against a server started for each test,
 * with a store chosen, an account signed in and the OnShop2Grow preference on. The static helpers,
 * which OrdersTest also uses, open the shop and wait for its cart, find menu entries by the
 * GenericMenuItem in their tags, click them and build the screen that starts, and read a list's
 * row texts through its adapter. The tests walk from the shop's menus into categories, searches
 * with paging, sorting and filtering, suggestions, product details, token renewal and saved lists.
 * They assert on the texts shown and on manager state.
 */
package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.standin.StandInServer;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Online shopping: the session and its links, categories, product lists, search, details, saved lists. */
@RunWith(RobolectricTestRunner.class)
public class OnlineShoppingTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed here, and every URL the tests check is built from server.baseUrl(), so
        // no assertion depends on which port is used.
        server = StandInServer.start(0);
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
        AccountTestSupport.signedInAsJane();
        // commit writes the flag synchronously, so it is already stored when the first screen of
        // the test reads it.
        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", true).commit();
    }

    @After
    public void tearDown() {
        // the cart summary timer would outlive the test and take the next test's pending call
        CartManager.getInstance().cancelTimer();
        server.stop();
    }

    /** Opens the shopping home as the launcher screen does in shopping mode, and waits until its cart is loaded. */
    static S2GFeaturedActivity enterShop() throws Exception {
        final S2GFeaturedActivity home = Robolectric.buildActivity(S2GFeaturedActivity.class).setup().get();
        cartLoaded(home);
        return home;
    }

    /**
     * Waits until the cart summary shows in the shop's slide menu and the cart load it starts is
     * answered (a test that fills the cart on the server then reads it afresh).
     */
    static void cartLoaded(final Activity shop) throws Exception {
        // The dollar sign only shows that the menu row has drawn a summary amount; checking
        // CartManager.updating as well makes the wait cover the cart load too.
        AppTestSupport.idleUntil(() -> menuRow(shop, MenuEnum.CART).toString().contains("$") && !CartManager.getInstance().updating);
    }

    static CharSequence menuRow(Activity activity, MenuEnum type) {
        // Returns the text of the slide menu entry of that type, read from the shop's main layout;
        // entry throws if the menu has no such row.
        return ((TextView) entry(activity, R.id.shopping_fragment_main_layout, type).findViewById(R.id.slide_menu_entry_text)).getText();
    }

    /** The entry of that type in a menu layout (the slide menu or the tiles). */
    static View entry(Activity activity, int layoutId, MenuEnum type) {
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        // Only the layout's direct children are scanned, and the first one tagged with a
        // GenericMenuItem of the type wins; children with any other tag, or with none, are passed
        // over.
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).getTag();
            if (tag instanceof GenericMenuItem && ((GenericMenuItem) tag).type == type) {
                return layout.getChildAt(i);
            }
        }
        // An AssertionError makes a missing row fail the test with the menu type named, instead of
        // surfacing later as a null pointer.
        throw new AssertionError("no row " + type);
    }

    /** Picks an entry of the shopping slide menu and builds the screen it starts. */
    static Activity pick(Activity from, MenuEnum type) throws Exception {
        return pick(from, R.id.shopping_fragment_main_layout, type);
    }

    static Activity pick(Activity from, int layoutId, MenuEnum type) throws Exception {
        // The click only records the start intent of the next screen; followStart then builds that
        // screen, so both steps are needed before an activity can be returned.
        entry(from, layoutId, type).performClick();
        return AppTestSupport.followStart(from);
    }

    static List<String> rows(final ListView list, final int textId) throws Exception {
        // The wait allows for an adapter that is set late, once the server answers; a list that
        // stays empty never passes it, so rows never returns an empty list.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built afresh through getView instead of being taken from the
            // screen, so rows outside the visible area are read too; positions with a null item,
            // or whose view lacks the text id, are skipped.
            TextView text = adapter.getItem(i) == null ? null : (TextView) adapter.getView(i, null, list).findViewById(textId);
            if (text != null) {
                rows.add(text.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void enteringTheShopFetchesATokenAndTheServiceLinks() throws Exception {
        enterShop();
        // Entering the shop must have stored an auth token, and the service links are read under
        // the selected store's path, shop/12.
        assertNotEquals(null, DataUtils.getAuthToken("authorization.token"));
        assertEquals(server.baseUrl() + "shop/12/categories", DataUtils.getServiceUrl("categories"));
        assertEquals(server.baseUrl() + "shop/12/fulfillments", DataUtils.getServiceUrl("fulfillments"));
    }

    /**
     * The text view in a product row that holds the product's name, shared by every product list
     * these tests read.
     */
    static final int NAME = R.id.browse_product_row_name_text;

    /** Clicks the row of the list showing that text, and builds the screen it starts, if any. */
    static void clickRow(ListView list, int textId, String text) throws Exception {
        int position = rows(list, textId).indexOf(text);
        // The assertion's message lists the rows that were found, so a missing text shows what the
        // list actually held.
        assertTrue(text + " in " + rows(list, textId), position >= 0);
        // The row's position is passed as its item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void categoriesListTheTreeLevelByLevelDownToItsProducts() throws Exception {
        Activity browse = pick(enterShop(), MenuEnum.BROWSE_CATEGORIES);
        ListView list = (ListView) browse.findViewById(R.id.browse_categories_category_list);
        assertEquals(Arrays.asList("Dairy", "Produce", "Bakery", "Beverages"), rows(list, R.id.category_row_category_name));

        clickRow(list, R.id.category_row_category_name, "Produce");
        // The click loads the next level into the same list, so the test waits for one of its
        // names instead of for a new screen.
        AppTestSupport.idleUntil(() -> rows(list, R.id.category_row_category_name).contains("Fruit"));
        assertEquals(Arrays.asList("Fruit", "Vegetables"), rows(list, R.id.category_row_category_name));
        // leaving the screen and coming back shows the same level
        new android.app.Instrumentation().callActivityOnPause(browse);
        new android.app.Instrumentation().callActivityOnResume(browse);
        assertEquals(Arrays.asList("Fruit", "Vegetables"), rows(list, R.id.category_row_category_name));

        clickRow(list, R.id.category_row_category_name, "Vegetables");
        // Clicking Vegetables starts a product listing screen instead of showing a deeper level,
        // and followStart builds that screen.
        Activity products = AppTestSupport.followStart(browse);
        assertEquals(Arrays.asList("Green Valley Carrots", "Orchard Hill Broccoli"), rows((ListView) products.findViewById(R.id.browse_products_list), NAME));
        // The busy spinner must be gone once the products are showing.
        assertFalse(AppTestSupport.spinnerShowing());
    }

    /** Types the text into the search screen and submits it as the keyboard's search key does. */
    static ProductSearch searched(Activity home, String text) throws Exception {
        // The search screen is picked from the quick menu tiles layout, not from the slide menu.
        ProductSearch search = (ProductSearch) pick(home, R.id.quick_menu_fragment_main_layout, MenuEnum.SEARCH);
        search.searchText.setText(text);
        // A null KeyEvent with IME_ACTION_SEARCH is what the keyboard's search key delivers, so
        // the screen's editor handler runs just as it would for a real submit.
        search.onEditorAction(search.searchText, EditorInfo.IME_ACTION_SEARCH, null);
        return search;
    }

    @Test
    public void aSearchListsOnlyMatchingProductsSortedAndPagedAsAsked() throws Exception {
        ProductListing listing = (ProductListing) AppTestSupport.followStart(searched(enterShop(), "fresh"));
        final ListView list = (ListView) listing.findViewById(R.id.browse_products_list);
        // The title reports twelve matches, but only ten rows arrive, so results come in pages of
        // ten and the next page should add the remaining two.
        assertEquals(10, rows(list, NAME).size());
        assertEquals("fresh (12)", ((TextView) listing.findViewById(R.id.title_bar_product_item_total)).getText().toString());

        // scrolled to the end, the next page is added
        ((ProductListArrayAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).onScroll(list, 0, 10, 11);
        AppTestSupport.idleUntil(() -> rows(list, NAME).size() == 12);
        // Each of the twelve loaded products must have the brand Farm Fresh, the brand the search
        // term matched.
        for (Product product : ProductManager.getInstance().products) {
            assertEquals("Farm Fresh", product.brand);
        }

        // sorted by price, the list starts again at the first page
        listing.findViewById(R.id.title_bar_refine_layout).performClick();
        ListView sorts = (ListView) listing.findViewById(R.id.browse_products_refine_view_sort_list);
        for (int i = 0; i < sorts.getAdapter().getCount(); i++) {
            View row = sorts.getAdapter().getView(i, null, sorts);
            if (((TextView) row.findViewById(R.id.checkBox)).getText().toString().equals("Price (low to high)")) {
                row.performClick();
            }
        }
        listing.findViewById(R.id.browse_products_refine_view_apply_btn).performClick();
        // A row's text joins brand and name, so the first row reads Farm Fresh Half and Half while
        // that product's name is Half and Half.
        AppTestSupport.idleUntil(() -> rows(list, NAME).get(0).equals("Farm Fresh Half and Half"));
        // Ten names, not twelve, show that the sorted list started again at its first page; the
        // names are listed in rising price.
        assertEquals(Arrays.asList("Half and Half", "Sour Cream", "Cream Cheese", "Large Eggs", "Heavy Cream", "Skim Milk",
                "Cottage Cheese", "Whole Milk", "Plain Yogurt", "Butter"), names(ProductManager.getInstance().products));
    }

    @Test
    public void aBrandFilterWithASpaceInItsNameListsOnlyThatBrand() throws Exception {
        ProductListing listing = (ProductListing) AppTestSupport.followStart(searched(enterShop(), "milk"));
        final ListView list = (ListView) listing.findViewById(R.id.browse_products_list);
        assertEquals(5, rows(list, NAME).size());
        listing.findViewById(R.id.title_bar_refine_layout).performClick();
        listing.findViewById(R.id.browse_products_refine_view_filter_btn).performClick();
        android.widget.ExpandableListView filters = (android.widget.ExpandableListView) listing.findViewById(R.id.browse_products_refine_view_filter_list);
        // The brands are the children of the filter list's first group, group 0; each child view
        // is built, and the one labelled with the two-word brand is clicked.
        for (int i = 0; i < filters.getExpandableListAdapter().getChildrenCount(0); i++) {
            View row = filters.getExpandableListAdapter().getChildView(0, i, false, null, filters);
            if (((TextView) row.findViewById(R.id.checkBox)).getText().toString().equals("Green Valley")) {
                row.performClick();
            }
        }
        listing.findViewById(R.id.browse_products_refine_view_apply_btn).performClick();
        // The wait ends once fewer than the five earlier rows remain; the assertion then requires
        // that only one product of that brand is left.
        AppTestSupport.idleUntil(() -> rows(list, NAME).size() < 5);
        assertEquals(Arrays.asList("Green Valley Almond Milk"), rows(list, NAME));
    }

    /**
     * Collects the products' name fields in list order, without the brand that the rows add.
     */
    static List<String> names(List<Product> products) {
        List<String> names = new ArrayList<String>();
        for (Product product : products) {
            names.add(product.name);
        }
        return names;
    }

    @Test
    public void aSearchTermShorterThanThreeLettersIsRefusedAndCleared() throws Exception {
        // The term has three characters only when its spaces are counted, yet it is refused, so
        // the length check leaves the spaces out.
        ProductSearch search = searched(enterShop(), " m ");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.message_searchKeywordTooShort), shadowOf(refused).getMessage().toString());
        assertEquals("", search.searchText.getText().toString());
        // A refused term must start no screen.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void suggestionsFollowTheTypedText() throws Exception {
        ProductSearch search = (ProductSearch) pick(enterShop(), R.id.quick_menu_fragment_main_layout, MenuEnum.SEARCH);
        final ListView list = (ListView) search.findViewById(R.id.product_search_suggestion_list);
        // Each text typed replaces the last, and the suggestion list follows it; each wait keys on
        // a name that only the new answer holds.
        search.searchText.setText("cho");
        AppTestSupport.idleUntil(() -> rows(list, R.id.category_row_category_name).contains("Chocolate Milk"));
        assertEquals(Arrays.asList("Chocolate Milk", "Milk Chocolate Bar"), rows(list, R.id.category_row_category_name));
        search.searchText.setText("chee");
        AppTestSupport.idleUntil(() -> rows(list, R.id.category_row_category_name).contains("Swiss Cheese"));
        assertEquals(Arrays.asList("Cream Cheese", "String Cheese", "Cottage Cheese", "Cheddar Cheese", "Swiss Cheese"),
                rows(list, R.id.category_row_category_name));
    }

    @Test
    public void aSingleMatchOpensItsDetailsWithNutrition() throws Exception {
        ProductSearch search = searched(enterShop(), "almond");
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        AppTestSupport.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent opened = shadowOf(search).getNextStartedActivity();
        // A term with a single match skips the listing and opens that product's details.
        assertEquals(ProductDetailsFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // The details screen is built from the started intent, so it receives whatever the search
        // put into that intent.
        org.robolectric.android.controller.ActivityController<ProductDetailsFragmentActivity> screen =
                Robolectric.buildActivity(ProductDetailsFragmentActivity.class, opened).setup();
        // under the test the first answer comes before its page listens (the page resumes after the
        // activity); the cart timer's next summary redraws the page, which asks again
        final Activity details = screen.get();
        AppTestSupport.idleUntil(() -> ProductManager.getInstance().selectedProduct != null);
        CartManager.getInstance().requestCartSummary(true);
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.product_details_manufacturer_name).getVisibility() == View.VISIBLE);
        assertEquals("Green Valley Almond Milk", ((TextView) details.findViewById(R.id.product_details_name)).getText().toString());
        assertEquals("$3.99", ((TextView) details.findViewById(R.id.product_details_current_price)).getText().toString());
        assertEquals("Green Valley", ((TextView) details.findViewById(R.id.product_details_manufacturer_name)).getText().toString());
        final android.webkit.WebView nutrition = (android.webkit.WebView) details.findViewById(R.id.product_details_nutritional_web_view);
        AppTestSupport.idleUntil(() -> shadowOf(nutrition).getLastLoadDataWithBaseURL() != null);
        // The nutrition view is filled with HTML through loadDataWithBaseURL, and that HTML must
        // hold a Calories cell of 60.
        assertTrue(shadowOf(nutrition).getLastLoadDataWithBaseURL().data.contains("<th>Calories</th><td>60</td>"));
    }

    @Test
    public void anExpiredTokenGetsANewOneAndTheCallIsReplayed() throws Exception {
        Activity home = enterShop();
        // Writing "expired" over the token in the preference file the app reads means the next
        // shop call carries an expired token.
        DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", 0).edit()
                .putString("authorization.token", "expired").commit();
        Activity browse = pick(home, MenuEnum.BROWSE_SPECIALS);
        ListView list = (ListView) browse.findViewById(R.id.browse_categories_category_list);
        // The categories still arrive, so the failing call was replayed with a new token; the next
        // assertion checks that the new token replaced the stored one.
        assertEquals(Arrays.asList("Dairy", "Produce", "Bakery", "Beverages"), rows(list, R.id.category_row_category_name));
        assertNotEquals("expired", DataUtils.getAuthToken("authorization.token"));
    }

    @Test
    public void savedListsShowTheirProducts() throws Exception {
        Activity lists = pick(enterShop(), MenuEnum.MY_LISTS);
        ListView list = (ListView) lists.findViewById(R.id.lists_screen_category_list);
        // The shopper's saved lists appear in the order the server gives them.
        assertEquals(Arrays.asList("Weekly Basics", "Party"), rows(list, R.id.my_list_row_name));
        clickRow(list, R.id.my_list_row_name, "Party");
        Activity products = AppTestSupport.followStart(lists);
        // The chosen list's name becomes the title of the product screen.
        assertEquals("Party", ((TextView) products.findViewById(R.id.title_bar_title_text)).getText().toString());
        ListView listed = (ListView) products.findViewById(R.id.browse_products_list);
        assertEquals(Arrays.asList("Clear Spring Sparkling Water", "Dairy Gold Cheddar Cheese", "Green Valley Strawberries"), rows(listed, NAME));
        // a row is laid out as one line of the list: its texts get room beside the picture and the controls
        assertTrue(listed.getChildAt(0).findViewById(NAME).getWidth() > 0);
    }
}
