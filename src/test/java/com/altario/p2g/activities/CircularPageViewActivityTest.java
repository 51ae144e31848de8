/*
 * Tests the circulars screen and also holds the helpers other test classes share. open, follow and
 * closeAll keep activity controllers in a static list that outlives each test, so every tearDown
 * that opens screens through them must call closeAll. startWithStore configures the app for a
 * circular key and selects a store. The tests open the circular screen, wait for its covers, open
 * a cover into the page pager and item list, tap an item's hot spot on the page image, and follow
 * a deep link.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.DeepLinker;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.gui.misc.TouchImageView;
import com.altario.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs C1-C3: the store's circulars, a circular's pages, and a tap on an item of a page. */
@RunWith(RobolectricTestRunner.class)
public class CircularPageViewActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        closeAll();
        server.stop();
    }

    /**
     * Shared by every test class in the process: open appends to it and closeAll empties it.
     */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<ActivityController<? extends Activity>>();

    /** Builds the screen through its lifecycle, to be closed after the test (a screen left open keeps drawing). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through its lifecycle to resumed and visible, so its views and
        // listeners exist.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Waits for the screen to start another one and opens that one, as AppTestSupport.followStart does. */
    static Activity follow(final Activity from) throws Exception {
        // peek leaves the intent queued while waiting, and the get that follows takes it off the
        // queue.
        AppTestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started class is loaded by name; asSubclass throws ClassCastException if it is not
        // an Activity.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static void closeAll() {
        for (ActivityController<? extends Activity> controller : OPENED) {
            // Takes each resumed screen back down in lifecycle order: pause, then stop, then
            // destroy.
            controller.pause().stop().destroy();
        }
        // Cleared so that the next test does not destroy the same controllers again.
        OPENED.clear();
    }

    /** A fresh app with the store selected, the circular service at the stand-in, and this key. */
    static void startWithStore(StandInServer server, String circularKey) throws Exception {
        // the launcher screen has run (a screen that finds the app just created goes back to it)
        AppTestSupport.freshStart("CircularServiceURL", server.baseUrl() + "circulars/", "CircularApiKey", circularKey,
                "ShoppingListsServiceURL", server.baseUrl() + "lists/", "FeatureCircularPageEnabled", "true",
                "DisableS2G", "true", "AddItemDefaultCategoryID", "0", "RateAppRequiredActions", "5", "InLineAdStart", "3", "InLineAdRepeat", "10",
                "CircularCategoryImagesURL", server.baseUrl() + "circulars/images/category-").initialized = false;
        // The store is set straight on StoreManager with id 12; the deep-link test names a
        // different store, 14, in its link.
        Store store = new Store();
        store.storeId = "12";
        store.pseudoStoreId = "P12";
        store.name = "Main Street";
        StoreManager.getInstance().selectStore(store);
    }

    private CircularPageViewActivity openCirculars(String key) throws Exception {
        startWithStore(server, key);
        final CircularPageViewActivity activity = open(CircularPageViewActivity.class, null);
        // Stops waiting when the pager is hidden, which is the no-circulars path, or when the
        // manager holds circulars.
        AppTestSupport.idleUntil(() -> !activity.findViewById(R.id.circular_page_view_pager).isShown()
                || SpecialsListManager.getInstance().circulars != null);
        return activity;
    }

    /** The view in the pager whose image is tagged with this position. */
    private static View pageOf(ViewPager pager, int position) {
        // ViewPager's child order does not follow page position, so pages are found by the
        // position tagged on their image. Only pages the pager has created can be found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.circulars_circularPage_imageView);
            if (image != null && Integer.valueOf(position).equals(image.getTag())) {
                return pager.getChildAt(i);
            }
        }
        // A page that the pager has not created fails the test here.
        throw new AssertionError("no page " + position + " in the pager");
    }

    /** Opens the current circular from its cover and waits until the first page's items are listed. */
    private ListView openFirstCircular(CircularPageViewActivity activity) throws Exception {
        ViewPager covers = (ViewPager) activity.findViewById(R.id.circular_page_view_pager);
        // Clicking cover 0's image opens that circular's pages.
        pageOf(covers, 0).findViewById(R.id.circulars_circularPage_imageView).performClick();
        return pageItems(activity);
    }

    /** Waits until the circular's pages are shown with the items of the first. */
    private static ListView pageItems(CircularPageViewActivity activity) throws Exception {
        // The item list may not be inflated yet, so it is looked up on each check and a null is
        // allowed.
        AppTestSupport.idleUntil(() -> {
            ListView items = (ListView) activity.findViewById(R.id.circular_page_view_item_list);
            return items != null && items.getAdapter() != null;
        });
        // Looked up again after the wait, because the view captured in the lambda cannot be
        // returned.
        return (ListView) activity.findViewById(R.id.circular_page_view_item_list);
    }

    private static String nameAt(ListView list, int position) {
        return ((CircularItem) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void theCircularScreenShowsTheStoresCirculars() throws Exception {
        CircularPageViewActivity activity = openCirculars("circular-key");
        ViewPager covers = (ViewPager) activity.findViewById(R.id.circular_page_view_pager);
        assertEquals(2, covers.getAdapter().getCount());
        assertEquals("Weekly Specials", ((TextView) activity.findViewById(R.id.circular_page_view_title)).getText().toString());
    }

    @Test
    public void aCoverOpensThePagesOfItsCircularWithTheFirstPagesItems() throws Exception {
        CircularPageViewActivity activity = openCirculars("circular-key");
        ListView items = openFirstCircular(activity);
        // The opened circular has two pages in the full-page pager, and the first page lists three
        // items.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.circular_full_page_pager)).getAdapter().getCount());
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("Gala Apples", nameAt(items, 0));
    }

    @Test
    public void aTapOnAnItemsHotSpotBringsThatItemUpAndItsRowOpensIt() throws Exception {
        CircularPageViewActivity activity = openCirculars("circular-key");
        ListView items = openFirstCircular(activity);
        TouchImageView page = (TouchImageView) pageOf((ViewPager) activity.findViewById(R.id.circular_full_page_pager), 0)
                .findViewById(R.id.circulars_circularPage_imageView);
        // the middle of the milk's hot-spot (10,60)-(60,90) on the page image, as the screen shows it
        float[] point = {35, 75};
        // Maps image coordinates to screen coordinates through the matrix the view draws with, so
        // the tap lands on the hot spot at any scale. The point (35,75) is the middle of
        // (10,60)-(60,90), because (10+60)/2 = 35 and (60+90)/2 = 75.
        page.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // The tapped item is brought to the first row of the list.
        AppTestSupport.idleUntil(() -> "Whole Milk".equals(nameAt(items, 0)));

        items.getAdapter().getView(0, null, items).performClick();
        Activity details = follow(activity);
        assertEquals(ProductDetailsActivity.class, details.getClass());
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.productDetails_name) != null);
        assertEquals("Whole Milk", ((TextView) details.findViewById(R.id.productDetails_name)).getText().toString());
    }

    @Test
    public void aCircularDeepLinkOpensThePagesOfThatCircularOfTheLinksStore() throws Exception {
        startWithStore(server, "circular-key");
        // Deep links are switched on after startWithStore because they are off in the
        // configuration it writes.
        ConfigurationManager.getInstance().setValue("DeepLinkingEnabled", "true");
        // The link names circular W51, page 1 and store 14, which is not the store 12 selected
        // above.
        Activity linker = open(DeepLinker.class, new Intent(Intent.ACTION_VIEW, Uri.parse("circular://app/circular/W51/page/1/store/14")));
        CircularPageViewActivity activity = (CircularPageViewActivity) follow(linker);
        ListView items = pageItems(activity);

        // Only one page is in the pager, so the link's circular is opened alone.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.circular_full_page_pager)).getAdapter().getCount());
        assertEquals("Greek Yogurt", nameAt(items, 0));
    }

    @Test
    public void onlyTheCurrentCircularsCoverCarriesTheLabelAPastOneDoesNot() throws Exception {
        CircularPageViewActivity activity = openCirculars("circular-key");
        ViewPager covers = (ViewPager) activity.findViewById(R.id.circular_page_view_pager);
        // Cover 0 shows the label and cover 1 hides it.
        assertEquals(View.VISIBLE, pageOf(covers, 0).findViewById(R.id.circular_preview_label).getVisibility());
        assertEquals(View.GONE, pageOf(covers, 1).findViewById(R.id.circular_preview_label).getVisibility());
    }

    @Test
    public void aWrongKeyShowsNoCircularsAndTheConnectionError() throws Exception {
        CircularPageViewActivity activity = openCirculars("wrong-key");
        // With a wrong key the no-circulars view is shown and the pager is hidden.
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.circular_page_view_no_circulars).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.circular_page_view_pager).getVisibility());
        // The dialog is read only after the error answer has arrived.
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        assertEquals(activity.getString(R.string.message_connectionErrorShoppingList),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
