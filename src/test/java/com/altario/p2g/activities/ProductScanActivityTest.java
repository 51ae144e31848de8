/*
 * Robolectric tests for scanning with the camera. The DeviceCamera shadow captures the one-shot
 * preview callback the app registers. The tests then render a UPC-A barcode into a camera frame
 * and hand that frame to the callback. ProductScanActivity is reached through the home screen's
 * scan button and its preview surface is reported created. A decoded code must then show its
 * product, put it on the shopping list when added, or raise a no-match alert. ScanActivity returns
 * the code to its caller instead. The static nextFrame links the app's camera calls to the test's
 * frames, so it is reset before every test.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.common.MWGApp;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.activities.ScanActivity;
import com.altario.standin.ShoppingListService;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Scan to list (SC1, SC2, SL4 from a scan): the camera's preview frames are decoded, the code's
 * product is looked up on the product search and shown, and added to the list from there; the
 * online shop's scan hands the code back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProductScanActivityTest.DeviceCamera.class)
public class ProductScanActivityTest {

    /** The device's camera: keeps the callback the app sets for the next preview frame, for the test to hand a frame. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Null until the app asks for a frame, and set back to null when the test delivers one, so
         * a non-null value means the scanner is waiting for its next frame.
         */
        static Camera.PreviewCallback nextFrame;

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            // Keeps ShadowCamera's own handling of the callback while also exposing the callback
            // to the test.
            super.setOneShotPreviewCallback(callback);
            nextFrame = callback;
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, unlike the other screen tests here, which use
        // DEFAULT_PORT.
        server = StandInServer.start(0);
        MWGApp app = AccountTestSupport.freshStartWith(server);
        // Grants the runtime camera permission and reports a camera feature, so the scan screens
        // can reach the camera path these tests drive.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The field is static and outlives each test, so a callback left by an earlier test must
        // not be mistaken for a fresh frame request.
        DeviceCamera.nextFrame = null;
        // The selected store is the one scanned codes are looked up in; the no-match test relies
        // on this store lacking one of the products.
        Store store = new Store();
        store.storeId = "12";
        store.pseudoStoreId = "GRCR12";
        StoreManager.getInstance().selectStore(store);
        // A signed-in user with a list id lets the add-to-list test find the added item on the
        // server's list.
        ShoppingListActivityTest.signIn("guid-seeded");
        DataUtils.getAppPreferences().edit().putString("ShoppingListId", "list-seeded").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The scan button pressed on the home screen (scan to list is on in the configuration); the camera preview is on. */
    private static ProductScanActivity openScan() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_bar_btn_scan).performClick();
        ProductScanActivity scan = (ProductScanActivity) AppTestSupport.followStart(home);
        previewOn(scan);
        return scan;
    }

    /** The surface of the scanner's preview becomes ready, as the device makes it. */
    private static void previewOn(Activity activity) {
        // Robolectric never creates the surface on its own. The helper finds the window's
        // SurfaceView and calls surfaceCreated on every callback registered with its fake holder,
        // as the system would once the surface exists.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(activity.getWindow().getDecorView())).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Depth-first search that returns the first SurfaceView in pre-order, or null when there is
     * none. The loop condition rechecks instanceof, so a leaf view ends the loop at once.
     */
    private static SurfaceView surface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = surface(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The camera's next preview frame (NV21, 640 x 480, the camera's preview size) shows this
     * upright picture (480 x 640): the sensor lies a quarter turn from the upright screen.
     */
    private static void nextFrameShows(BitMatrix picture) throws Exception {
        // A frame can only be handed over once the app has registered a callback for it.
        AppTestSupport.idleUntil(() -> DeviceCamera.nextFrame != null);
        // An NV21 frame is a 640 x 480 luminance plane followed by chroma at half that size:
        // 307200 + 153600 = 460800 bytes. Only the luminance plane is filled, and the chroma half
        // stays zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Frame pixel (x, y) takes the picture's point at column 479 - y, row x. For
                // example, frame pixel (0, 0) comes from the picture's top-right point (479, 0). A
                // set bit is a bar and becomes dark (0); anything else is white (255).
                frame[y * 640 + x] = picture.get(479 - y, x) ? 0 : (byte) 255;
            }
        }
        // The field is cleared before onPreviewFrame runs, so a callback the app registers during
        // that call for the next frame is not wiped out.
        Camera.PreviewCallback callback = DeviceCamera.nextFrame;
        DeviceCamera.nextFrame = null;
        callback.onPreviewFrame(frame, null);
    }

    private static BitMatrix barcode(String upc) throws Exception {
        // The width and height match the upright 480 x 640 picture that nextFrameShows rotates
        // into the frame.
        return new MultiFormatWriter().encode(upc, BarcodeFormat.UPC_A, 480, 640);
    }

    private static ProductScanActivity scanned(String upc) throws Exception {
        ProductScanActivity scan = openScan();
        nextFrameShows(barcode(upc));
        return scan;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aScannedBarcodesProductIsLookedUpAndShown() throws Exception {
        ProductScanActivity scan = scanned("041303000014");
        AppTestSupport.idleUntil(() -> scan.findViewById(R.id.productDetails_name) != null);

        assertEquals("Whole Milk", text(scan, R.id.productDetails_name));
        assertEquals("Dairy Farm", text(scan, R.id.productDetails_brand_name));
        assertEquals("$2.99", text(scan, R.id.productDetails_price));
        // The title bar shows the scan-results title, not the title used for other ways of
        // reaching product details.
        assertEquals(scan.getString(R.string.productDetail_title_scan_results), text(scan, R.id.title_bar_title_text));
    }

    @Test
    public void theScannedProductIsAddedToTheListAndReloadsWithItsBrandAndPrice() throws Exception {
        ProductScanActivity scan = scanned("041303000014");
        AppTestSupport.idleUntil(() -> scan.findViewById(R.id.productDetails_addToListButton) != null);
        scan.findViewById(R.id.productDetails_addToListButton).performClick();
        // onServer looks up the item on the server's list by name; the add is asynchronous, so the
        // test polls until the item is there.
        AppTestSupport.idleUntil(() -> AddTextItemActivityTest.onServer("Whole Milk") != null);

        ShoppingListService.Item item = AddTextItemActivityTest.onServer("Whole Milk");
        assertEquals("ShoppingApp", item.source);
        assertEquals("5001", item.productId);
        assertEquals("1 gal", item.sizeText);
        assertEquals(1, item.quantity);
        ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        // The list row is read only after the manager no longer needs a sync, so the row shows the
        // reloaded brand and price.
        AppTestSupport.idleUntil(() -> !ShoppingListManager.getInstance().needsSync);
        View row = ShoppingListActivityTest.row(list, "Whole Milk");
        assertEquals("$2.99", ((TextView) row.findViewById(R.id.shoppingListRow_price)).getText().toString());
        assertEquals("Dairy Farm", ((TextView) row.findViewById(R.id.shoppingListRow_info)).getText().toString());
    }

    @Test
    public void aCodeTheStoreHasNoProductForGetsNoMatchAndAnotherScan() throws Exception {
        // Gala apples are sold at another store only.
        ProductScanActivity scan = scanned("036000291452");
        // The lookup answers asynchronously, so the test waits until the latest dialog carries the
        // no-match message.
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null && scan.getString(R.string.mcSearchController_noMatchAlert_message)
                .equals(shadowOf(AppTestSupport.latestAnswer()).getMessage().toString()));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scan.getString(R.string.mcSearchController_noMatchAlert_message), shadowOf(alert).getMessage().toString());
        // No frame is requested while the alert is shown, so nothing is scanned behind it.
        assertNull(DeviceCamera.nextFrame);
        // The negative button resumes scanning, and the next frame requested must decode and show
        // its product.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        nextFrameShows(barcode("072650000105"));
        AppTestSupport.idleUntil(() -> scan.findViewById(R.id.productDetails_name) != null);
        assertEquals("Sourdough Bread", text(scan, R.id.productDetails_name));
    }

    @Test
    public void aFrameWithoutABarcodeDecodesNothingAndTheNextFrameIsRead() throws Exception {
        ProductScanActivity scan = openScan();
        // An all-clear 480 x 640 matrix renders a white frame with no barcode. The test waits
        // until the scanner asks for another frame.
        nextFrameShows(new BitMatrix(480, 640));
        AppTestSupport.idleUntil(() -> DeviceCamera.nextFrame != null);

        // No fragment tagged "parent" and no alert means the empty frame produced neither product
        // details nor a no-match answer.
        assertNull(scan.getSupportFragmentManager().findFragmentByTag("parent"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        nextFrameShows(barcode("041303000014"));
        AppTestSupport.idleUntil(() -> scan.findViewById(R.id.productDetails_name) != null);
    }

    @Test
    public void theOnlineShopsScanHandsTheCodeBackWithoutALookUp() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        previewOn(scan);
        nextFrameShows(barcode("041303000014"));
        // The online shop's scan finishes right after decoding, with no lookup, so the test waits
        // for isFinishing.
        AppTestSupport.idleUntil(scan::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("041303000014", shadowOf(scan).getResultIntent().getStringExtra("barcode"));
    }

    @Test
    public void theOnlineShopsScanWithoutASessionTokenShowsTheConnectionErrorAndScansNothing() throws Exception {
        // Pointing the token address at a path the server refuses makes the screen's session-token
        // request fail.
        com.altario.CircularConfiguration.ConfigurationManager.getInstance().setValue("AuthorizationTokenURL", server.baseUrl() + "auth/closed");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        assertEquals(scan.getString(R.string.message_genericConnectionError),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        previewOn(scan);
        // Idles the main looper after the surface is created; no frame has been requested
        // afterwards, so the failed token request keeps the camera from scanning.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, DeviceCamera.nextFrame);
    }
}
