package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reset a forgotten password (U6): the user service is asked to mail the steps to the account's e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // The account helpers are given the running server, so the user service requests made by
        // the screen reach it.
        AccountTestSupport.freshStartWith(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String answerTo(ResetPassword activity, String email) throws Exception {
        ((EditText) activity.findViewById(R.id.forgotPassword_email_editText)).setText(email);
        activity.findViewById(R.id.forgotPassword_submitForgotPassword_button).performClick();
        // The click only starts the request; idling until an answer is recorded ensures the alert
        // read next belongs to this submit and not to nothing.
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static ResetPassword screen() {
        return Robolectric.buildActivity(ResetPassword.class).setup().get();
    }

    @Test
    public void aKnownEmailIsToldTheStepsAreOnTheirWay() throws Exception {
        ResetPassword activity = screen();
        // The address is padded with spaces, so a pass also shows that the known account is still
        // found.
        assertEquals(activity.getString(R.string.recovery_successAlert_message), answerTo(activity, " jane@example.com "));
    }

    @Test
    public void anUnknownOrMalformedEmailIsRefused() throws Exception {
        ResetPassword activity = screen();
        assertEquals(activity.getString(R.string.message_recoverEmailNotFound), answerTo(activity, "nobody@example.com"));
        // The second address is tried on a new screen rather than the one that has already
        // answered. The missing @ gives the invalid-address message instead of not-found.
        assertEquals(activity.getString(R.string.message_emailInvalid), answerTo(screen(), "nobody.example.com"));
    }
}
