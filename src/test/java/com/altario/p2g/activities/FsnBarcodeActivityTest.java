package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.BarcodeManager;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The loyalty card (U8): the barcode image of the stored card number is fetched, kept and shown. */
@RunWith(RobolectricTestRunner.class)
public class FsnBarcodeActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.signedInAsJane();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app
    public void theCardOfTheSignedInUserIsShownAndKept() throws Exception {
        final FsnBarcodeActivity activity = Robolectric.buildActivity(FsnBarcodeActivity.class).setup().get();
        // The number text is already set when setup returns; only the image depends on the server.
        assertEquals("41234567890", ((TextView) activity.findViewById(R.id.fsn_barcode_screen_fsn_text)).getText().toString());
        // Waits first for the kept file and then for the image view, since the image arrives
        // asynchronously.
        AppTestSupport.idleUntil(() -> BarcodeManager.hasBarcodeFile());
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.fsn_barcode_screen_barcode_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCardNumberTheServerDoesNotKnowHidesTheImage() throws Exception {
        // Overwrites the stored card number after sign-in, so the fetch asks for a number the
        // server does not know.
        DataUtils.getAppPreferences().edit().putString("UserFSN", "49999999999").commit();
        final FsnBarcodeActivity activity = Robolectric.buildActivity(FsnBarcodeActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.fsn_barcode_screen_barcode_image).getVisibility() == View.GONE);
        assertFalse(BarcodeManager.hasBarcodeFile());
        // Even when the image is hidden, the card number text stays on screen.
        assertTrue(activity.findViewById(R.id.fsn_barcode_screen_fsn_text).getVisibility() == View.VISIBLE);
    }
}
