/*
 * Fills in the registration form, submits it and checks the answer dialog, the stored user
 * preferences and a later sign-in, against a StandInServer whose user service receives the form.
 * fillIn builds a new screen each time and types one value per field by position, so its values
 * must follow the order of the form's children. Form checks put errors on the email fields
 * themselves. Server answers arrive as dialogs, read by answerShown.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register (U2): the form's values go to the user service, which makes the account; it can then sign in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // The app is reset with this server and a store is selected before any screen is built.
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The form's fields in the order the builder adds them. */
    private static EditText field(RegisterActivity activity, int index) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.register_fields_container);
        // index is the child position in the container; each child holds its input under the same
        // id, so the lookup is done inside that child.
        return (EditText) container.getChildAt(index).findViewById(R.id.registration_field);
    }

    private static RegisterActivity fillIn(String email, String confirmEmail, String password) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        // Thirteen values, one per field: index 2 is the email and 3 its confirmation, as the
        // error checks below read them, the password goes in twice and the last three are left
        // blank.
        String[] values = {"Lee", "Newcomer", email, confirmEmail, password, password, "1 Main Street", "Springfield", "NJ", "07003", "", "", ""};
        for (int i = 0; i < values.length; i++) {
            field(activity, i).setText(values[i]);
        }
        ((CheckBox) activity.findViewById(R.id.register_terms_checkbox)).setChecked(true);
        // Submitting a new screen each time means each call's errors and answer belong to that
        // submission only.
        activity.findViewById(R.id.register_submit_button).performClick();
        return activity;
    }

    private static String answerShown() throws Exception {
        // The answer comes from the server after submission, so the test waits for
        // AppTestSupport.latestAnswer before reading the latest dialog's message.
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aNewAccountIsMadeAndThenSignsIn() throws Exception {
        RegisterActivity activity = fillIn("lee@example.com", "lee@example.com", "garden99");
        assertEquals(activity.getString(R.string.register_success_message), answerShown());
        // Confirming the success dialog and running the main looper lets the screen set its
        // result, checked next, and leaves the new user's guid in the preferences.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1825, shadowOf(activity).getResultCode());
        String guid = DataUtils.getAppPreferences().getString("UserGuid", "");
        assertFalse(DataUtils.isBlank(guid));

        // a later sign-in with the new account is answered with the same user
        DataUtils.getAppPreferences().edit().clear().commit();
        final SignInActivity signIn = SignInActivityTest.signIn("lee@example.com", "garden99");
        // The sign-in screen starts its next screen only after the server has answered, so the
        // test waits for that start.
        AppTestSupport.idleUntil(() -> shadowOf(signIn).peekNextStartedActivityForResult() != null);
        assertEquals(guid, DataUtils.getAppPreferences().getString("UserGuid", ""));
        assertEquals("Newcomer", DataUtils.getAppPreferences().getString("UserLastName", ""));
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefusedByTheServer() throws Exception {
        RegisterActivity activity = fillIn("jane@example.com", "jane@example.com", "garden99");
        // This address is one the server already knows, so it refuses the account and its answer
        // is shown as a dialog.
        assertEquals(activity.getString(R.string.register_emailInUse_error), answerShown());
    }

    @Test
    public void anEmptyMalformedOrUnconfirmedEmailIsRefusedByTheFormBeforeAnyCall() throws Exception {
        RegisterActivity activity = fillIn("", "", "garden99");
        assertEquals(activity.getString(R.string.message_emailInvalid), field(activity, 2).getError().toString());
        activity = fillIn("lee.example.com", "lee.example.com", "garden99");
        assertEquals(activity.getString(R.string.message_emailInvalid), field(activity, 2).getError().toString());
        activity = fillIn("lee@example.com", "lea@example.com", "garden99");
        assertEquals(activity.getString(R.string.register_confirmEmail_error), field(activity, 3).getError().toString());
        // The short wait and looper run give any request time to be answered; a still-blank
        // UserGuid then shows no account was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", DataUtils.getAppPreferences().getString("UserGuid", ""));
    }
}
