package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.CouponsService;
import com.altario.standin.StandInServer;
import com.altario.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Digital coupons (D1, D3): the list from the home screen in the configured order, a coupon's details, clips (signed out, refused). */
@RunWith(RobolectricTestRunner.class)
public class CouponListingActivityTest {

    /**
     * Unlike tests that start on the default port, this one hands the server to freshStartWith, so
     * the app's addresses follow whatever port start(0) gave.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
    }

    @After
    public void tearDown() {
        // A test can end while a request's progress dialog is still up, so it is closed here
        // before the server goes away.
        ActivityUtil.dismissProgressDialog();
        server.stop();
    }

    /** The brands the list shows, top to bottom, once it shows the answer. */
    static List<String> brands(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.coupons_list);
        // The adapter is filled asynchronously, so this waits until it is set and non-empty; an
        // answer with no coupons would never meet the condition, so callers must expect at least
        // one row.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        ListAdapter adapter = list.getAdapter();
        List<String> brands = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built fresh with a null convertView instead of being read from the list's
            // children, so rows off screen are read too and the order is the adapter's.
            brands.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.coupon_row_brand_tag)).getText().toString());
        }
        return brands;
    }

    /** Taps the clip button of the coupon the list shows at that row. */
    static void clip(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.coupons_list);
        // The click goes to a newly built row view, so it works only because the adapter wires the
        // button's listener when it builds the view.
        list.getAdapter().getView(row, null, list).findViewById(R.id.coupons_clipCoupon_button).performClick();
    }

    private Activity openFromHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tile tap only starts the screen; followStart builds the started activity so the test
        // gets the list itself.
        HomeActivityTest.row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.COUPONS_ITEM).performClick();
        return AppTestSupport.followStart(home);
    }

    @Test
    public void theHomeTileListsTheServedCouponsInTheConfiguredOrder() throws Exception {
        Activity coupons = openFromHome();
        // served in id order; CouponsSortingType=AMOUNT_DESC puts the highest value first
        assertEquals(Arrays.asList("Golden Crust", "Crunchy Oats", "Blue Farm"), brands(coupons));
        // Before any clip, the top row's button carries the available label.
        ListView list = (ListView) coupons.findViewById(R.id.coupons_list);
        assertEquals(coupons.getString(R.string.couponsScreen_couponButton_available_text),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.coupons_clipCoupon_button)).getText().toString());
    }

    @Test
    public void aCouponsAddressOpensItInTheBrowserInstead() throws Exception {
        // With a coupons address configured, the tile starts the browser screen instead of the
        // list, so only the started intent is checked and nothing is built from it.
        ConfigurationManager.getInstance().setValue("CouponsURL", server.baseUrl() + "content/pages/coupons");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivityTest.row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.COUPONS_ITEM).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClipWhileSignedOutIsMadeAfterSignIn() throws Exception {
        // The controller is kept so the list can be paused while sign-in runs and resumed
        // afterward, as it would be on a device.
        ActivityController<CouponListingActivity> controller = Robolectric.buildActivity(CouponListingActivity.class).setup();
        CouponListingActivity coupons = controller.get();
        // Waits for the list first, because clip reads the adapter and a null adapter would fail.
        brands(coupons);
        clip(coupons, 0);
        // The signed-out clip is followed by the sign-in alert, which is read only once an answer
        // has been recorded.
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(coupons.getString(R.string.signInAlert_coupons), shadowOf(alert).getMessage().toString());
        // Accepting the alert starts sign-in; the refused clip is expected to be kept and made
        // later.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Pausing before following the start gives the list the lifecycle it would see when
        // sign-in covers it.
        controller.pause();
        Activity signIn = AppTestSupport.followStart(coupons);
        SignInActivityTest.enter((SignInActivity) signIn, "jane@example.com", "secret12");
        SignInActivityTest.clubsSaved(signIn);
        // Sign-in finishes itself once the clubs are saved, and only then is the list resumed,
        // which is where the pending clip is expected to go out.
        AppTestSupport.idleUntil(signIn::isFinishing);
        controller.resume();

        AppTestSupport.idleUntil(() -> CouponsService.latest().card("41234567890").contains("503"));
        // The list reloads after resume, and waiting for all three rows avoids reading a
        // half-filled adapter.
        AppTestSupport.idleUntil(() -> brands(coupons).size() == 3);
        ListView list = (ListView) coupons.findViewById(R.id.coupons_list);
        // The button label changes only after that reload, so it is polled rather than asserted
        // once.
        AppTestSupport.idleUntil(() -> coupons.getString(R.string.couponsScreen_couponButton_taken_text).equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.coupons_clipCoupon_button)).getText().toString()));
    }

    @Test
    public void aTappedCouponOpensItsDetailsWhichClipIt() throws Exception {
        // Signing in first means the clip from the details screen is sent at once, with no sign-in
        // alert in between.
        AccountTestSupport.signedInAsJane();
        CouponListingActivity coupons = Robolectric.buildActivity(CouponListingActivity.class).setup().get();
        brands(coupons);
        ListView list = (ListView) coupons.findViewById(R.id.coupons_list);
        // Row 1 is the middle coupon by value; the details pager opens at the same index, which
        // shows it pages in the list's order.
        list.getAdapter().getView(1, null, list).performClick();
        Activity details = AppTestSupport.followStart(coupons);
        ViewPager pager = (ViewPager) details.findViewById(R.id.coupon_details_pager);
        assertEquals(1, pager.getCurrentItem());
        // The page's fragment is taken from the pager's adapter to reach the views of the page on
        // show.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals("Crunchy Oats", ((TextView) page.findViewById(R.id.coupon_details_brand)).getText().toString());
        assertEquals("Save $1.00 on one box", ((TextView) page.findViewById(R.id.coupon_details_summary)).getText().toString());

        Button clip = (Button) page.findViewById(R.id.coupon_details_clip_button);
        clip.performClick();
        // The button is disabled once the clip answer arrives, so the card is checked only after
        // that.
        AppTestSupport.idleUntil(() -> !clip.isEnabled());
        // Exactly one clip is on the card; copying into a list makes the comparison independent of
        // the collection that card returns.
        assertEquals(Arrays.asList("501"), new ArrayList<String>(CouponsService.latest().card("41234567890")));
        assertEquals(coupons.getString(R.string.couponsScreen_couponButton_taken_text), clip.getText().toString());
    }

    @Test
    public void aCouponNamedByTheLaunchOpensItsDetailsOnceTheListIsIn() throws Exception {
        // The coupon id travels on the launch intent, and the details open only once the list has
        // loaded, because the page index comes from the sorted list.
        Intent launch = new Intent().putExtra("couponId", "502");
        CouponListingActivity coupons = Robolectric.buildActivity(CouponListingActivity.class, launch).setup().get();
        Activity details = AppTestSupport.followStart(coupons);
        // the list shows it third, after the two coupons of higher value
        assertEquals(2, ((ViewPager) details.findViewById(R.id.coupon_details_pager)).getCurrentItem());
    }

    @Test
    public void aRefusedClipShowsTheClipError() throws Exception {
        AccountTestSupport.signedInAsJane();
        CouponListingActivity coupons = Robolectric.buildActivity(CouponListingActivity.class).setup().get();
        brands(coupons);
        // The key is spoiled after the list has loaded, so only the clip request fails.
        ConfigurationManager.getInstance().setValue("CouponsApiKey", "wrong-key");
        clip(coupons, 0);
        // A missing dialog or one with another message keeps the wait going until the clip error
        // shows.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && coupons.getString(R.string.coupon_clip_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The refused clip leaves nothing on the card.
        assertTrue(CouponsService.latest().card("41234567890").isEmpty());
    }

    @Test
    public void aWrongKeyShowsTheConnectionError() throws Exception {
        // Here the key is wrong before the screen starts, so the load itself fails and the empty
        // text shows the connection error in place of rows.
        ConfigurationManager.getInstance().setValue("CouponsApiKey", "wrong-key");
        CouponListingActivity coupons = Robolectric.buildActivity(CouponListingActivity.class).setup().get();
        TextView empty = (TextView) coupons.findViewById(R.id.coupons_empty_text);
        AppTestSupport.idleUntil(() -> coupons.getString(R.string.message_connectionError).equals(empty.getText().toString()));
        // isShown also requires the view's parents to be visible, so this proves the empty text is
        // actually on screen.
        assertTrue(empty.isShown());
    }
}
