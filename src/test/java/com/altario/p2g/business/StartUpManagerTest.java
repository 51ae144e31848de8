/*
 * Robolectric tests of the start-up steps that follow a downloaded configuration, checked through
 * the last action the application broadcast or the dialog shown. setUp seeds the configuration
 * with LatestVersion 1 and DisableS2G true, and gives the manager a bare activity for its dialogs.
 * The tests cover the welcome, store selection and home routes, the limited update prompt and a
 * disabled app.
 */
package com.altario.p2g.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.Store;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.common.MWGApp;
import com.altario.util.DataUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start-up decisions that follow the downloaded configuration, up to the screen they lead to. */
@RunWith(RobolectricTestRunner.class)
public class StartUpManagerTest {

    private MWGApp app;
    private StartUpManager manager;

    @Before
    public void setUp() throws Exception {
        // Key and value pairs seeded into the configuration.
        app = AppTestSupport.freshStart("LatestVersion", "1", "DisableS2G", "true");
        manager = StartUpManager.getInstance();
        // Dialogs from start-up are shown on this activity.
        manager.activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Null when nothing has been broadcast, which the disabled-app test uses to show start-up
        // stopped.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void withoutAUserStartUpGoesToTheWelcome() {
        manager.checkAppVersion();
        assertEquals(BusinessConstants.DISPLAY_WELCOME, lastBroadcast());
    }

    @Test
    public void aKnownUserWhoIsNotSignedInGoesHomeOrToStoreSelection() {
        DataUtils.getAppPreferences().edit().putString("UserGuid", "guid-1").commit();
        // With a user id but no selected store, start-up asks for a store; once a store is
        // selected, the same call goes home.
        manager.continueStartUp();
        assertEquals(BusinessConstants.DISPLAY_SELECT_STORE, lastBroadcast());

        Store store = new Store();
        store.storeId = "12";
        store.pseudoStoreId = "P12";
        StoreManager.getInstance().selectedStore = store;
        manager.continueStartUp();
        assertEquals(BusinessConstants.DISPLAY_HOME, lastBroadcast());
    }

    @Test
    public void theUpdatePromptShowsThreeTimesThenWaitsThirtyDays() {
        // With LatestVersion raised to 99, each check shows the update prompt and the stored
        // display count goes 1, 2, 3.
        com.altario.CircularConfiguration.ConfigurationManager.getInstance().setValue("LatestVersion", "99");
        for (int shown = 1; shown <= 3; shown++) {
            manager.checkAppVersion();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(shown, ApplicationDatabaseAdapter.getInstance().getNewVersionDisplayNumber());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // Clears the recorded dialogs so a fourth check can be seen to show none; start-up carries
        // on to the welcome.
        ShadowAlertDialog.reset();
        manager.checkAppVersion();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(BusinessConstants.DISPLAY_WELCOME, lastBroadcast());

        ContentValues monthAgo = new ContentValues();
        // Backdating the last display by far more than thirty days lets the prompt show again, and
        // the count rises to 4.
        monthAgo.put("new_version_display_date", "2000-01-01 00:00:00 +0000");
        ApplicationDatabaseAdapter.getInstance().database.update("SETTINGS", monthAgo, null, null);
        manager.checkAppVersion();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(4, ApplicationDatabaseAdapter.getInstance().getNewVersionDisplayNumber());
    }

    @Test
    public void aDisabledAppShowsItsMessageAndItsOkEndsTheProcess() {
        // A DisableAppDelete message stops start-up at a dialog: nothing is broadcast, and its OK
        // ends the process with exit status 0.
        com.altario.CircularConfiguration.ConfigurationManager.getInstance().setValue("DisableAppDelete", "This app is retired.");
        manager.checkAppVersion();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This app is retired.", shadowOf(dialog).getMessage().toString());
        assertNull(lastBroadcast());
        assertEquals(0, AppTestSupport.exitStatusOf(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }));
    }
}
