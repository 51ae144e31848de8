package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.util.DataUtils;
import com.altario.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign in (U1): the e-mail and password go to the user service, the user and a token are kept. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Started fresh for every test and stopped in tearDown; the clubs assertions read back what it
     * received.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // Resets stored state against this server first, so the store selection that follows lands
        // on the fresh state.
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new SignInActivity through its whole lifecycle with an empty Intent, so each call
     * gives a separate screen with empty fields before they are filled.
     */
    static SignInActivity signIn(String email, String password) {
        return enter(Robolectric.buildActivity(SignInActivity.class, new Intent()).setup().get(), email, password);
    }

    /** Fills in the sign-in form of the screen and submits it. */
    public static SignInActivity enter(SignInActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.signin_email_editText)).setText(email);
        ((EditText) activity.findViewById(R.id.signin_password_editText)).setText(password);
        // The click runs the screen's own validation, so malformed input is refused here before
        // anything reaches the server.
        activity.findViewById(R.id.signin_submitSignIn_button).performClick();
        return activity;
    }

    /** With clubs on, the clubs screen that sign-in opens, saved as shown, its result handed back to sign-in. */
    public static void clubsSaved(android.app.Activity signIn) throws Exception {
        // The cast only holds when sign-in's next started screen is the clubs screen, which is the
        // case with clubs switched on.
        final ClubsActivity clubs = (ClubsActivity) AppTestSupport.followStart(signIn);
        clubs.findViewById(R.id.preferences_screen_save).performClick();
        // Saving finishes the clubs screen only after its work is done, so waiting on isFinishing
        // waits for the save.
        AppTestSupport.idleUntil(clubs::isFinishing);
        // Robolectric does not deliver activity results by itself; the clubs screen's own intent
        // and result code are passed back to sign-in by hand, with no data.
        shadowOf(signIn).receiveResult(clubs.getIntent(), shadowOf(clubs).getResultCode(), null);
    }

    static String token() {
        // Null when no token has been stored, which the refused-input test relies on.
        return DataUtils.getAuthToken("authorization.token");
    }

    @Test
    public void signingInFromTheMenuSavesTheClubsShownAndGoesOnHomeWhereTheMenuSignsOutAndInAgain() throws Exception {
        // Follows the chain of started screens from the launcher until it ends on home.
        HomeActivity home = (HomeActivity) AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        HomeActivityTest.row(home, R.id.planning_fragment_main_layout, MenuEnum.SIGN_IN_ITEM).performClick();
        SignInActivity activity = enter((SignInActivity) AppTestSupport.followStart(home), "jane@example.com", "secret12");
        // with clubs switched on, sign-in loads the clubs and opens their screen once the token is there
        final ClubsActivity clubs = (ClubsActivity) AppTestSupport.followStart(activity);
        assertEquals("7d3f0c52-0d6a-4c55-9a36-2f1c7e0b1a01", DataUtils.getAppPreferences().getString("UserGuid", ""));
        assertEquals("Jane", DataUtils.getAppPreferences().getString("UserFirstName", ""));
        assertEquals("41234567890", DataUtils.getAppPreferences().getString("UserFSN", ""));
        assertNotNull(token());
        ViewGroup shown = (ViewGroup) clubs.findViewById(R.id.preferences_screen_clubs_container);
        assertEquals(2, shown.getChildCount());
        assertEquals("Pet Club", ((TextView) shown.getChildAt(1).findViewById(R.id.register_clubCardNumber_textView)).getText().toString());

        ((CheckBox) shown.getChildAt(0).findViewById(R.id.register_clubCardNumber_checkbox)).setChecked(true);
        clubs.findViewById(R.id.preferences_screen_save).performClick();
        AppTestSupport.idleUntil(() -> clubs.isFinishing());
        String enrolment = AccountTestSupport.serverHolds(server, "clubs/storeGroups/1/users/" + AccountTestSupport.JANE_GUID + "/clubs");
        assertTrue(enrolment, enrolment.contains("<Club Id=\"1\" IsEnrolled=\"true\""));
        assertTrue(enrolment, enrolment.contains("<Club Id=\"2\" IsEnrolled=\"false\""));

        // Once the clubs result arrives, sign-in starts home and finishes itself.
        shadowOf(activity).receiveResult(clubs.getIntent(), shadowOf(clubs).getResultCode(), null);
        home = (HomeActivity) AppTestSupport.followStart(activity);
        assertTrue(activity.isFinishing());

        // The same menu row now signs out, which clears the stored user id; a second tap opens
        // sign-in again.
        HomeActivityTest.row(home, R.id.planning_fragment_main_layout, MenuEnum.SIGN_IN_ITEM).performClick();
        home = (HomeActivity) AppTestSupport.followStart(home);
        assertEquals("", DataUtils.getAppPreferences().getString("UserGuid", ""));
        HomeActivityTest.row(home, R.id.planning_fragment_main_layout, MenuEnum.SIGN_IN_ITEM).performClick();
        assertTrue(AppTestSupport.followStart(home) instanceof SignInActivity);
    }

    @Test
    public void clubsThatDoNotLoadAreReportedAndTheirScreenStaysShut() throws Exception {
        server.appConfig.put("StoreGroupID", "2");
        final SignInActivity activity = signIn("jane@example.com", "secret12");
        // The dialog is posted after a background call, so the test waits until one has appeared.
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        assertEquals(activity.getString(R.string.clubs_terms_get_connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsAccountNotFoundAndClearsThePassword() throws Exception {
        final SignInActivity activity = signIn("jane@example.com", "wrong-one");
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_accountNotFound), shadowOf(dialog).getMessage().toString());
        // Dismissing with OK clears the password but keeps the screen open and no user stored.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.signin_password_editText)).getText().toString());
        assertEquals("", DataUtils.getAppPreferences().getString("UserGuid", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMalformedEmailOrAnEmptyPasswordIsRefusedBeforeAnyCall() throws Exception {
        // With no @ in it, the address fails validation and the error is set on the e-mail field
        // itself.
        SignInActivity activity = signIn("jane.example.com", "secret12");
        EditText email = (EditText) activity.findViewById(R.id.signin_email_editText);
        assertEquals(activity.getString(R.string.message_emailInvalid), email.getError().toString());
        // A new screen is built, so the earlier e-mail error does not carry over.
        activity = signIn("jane@example.com", "");
        EditText password = (EditText) activity.findViewById(R.id.signin_password_editText);
        assertEquals(activity.getString(R.string.message_passwordInvalid), password.getError().toString());
        // Gives any stray background call time to post a dialog; none appears, no token is stored
        // and the user id stays blank.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(token());
        assertTrue(DataUtils.isBlank(DataUtils.getAppPreferences().getString("UserGuid", "")));
    }
}
