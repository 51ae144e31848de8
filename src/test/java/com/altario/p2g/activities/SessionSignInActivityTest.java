/*
 * Checks the session sign-in screen for the user AccountTestSupport.signedInAsJane stores, whose
 * session token the StandInServer holds. The email is filled in and locked, so only the password
 * is typed. The right password finishes the screen and sets ServicesApiEntryManager's
 * authenticated flag. A wrong one leaves both as they were and shows the server's own text.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Session sign-in (S9): after the session expired the password upgrades the existing token. */
@RunWith(RobolectricTestRunner.class)
public class SessionSignInActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // The app is reset with this server before the signed-in user and the session token are
        // set up.
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.signedInAsJane();
        AccountTestSupport.sessionToken(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SessionSignInActivity passwordGiven(String password) {
        SessionSignInActivity activity = Robolectric.buildActivity(SessionSignInActivity.class, new Intent()).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.signin_email_editText);
        // The email comes from the signed-in user rather than from typing, and the field can't be
        // edited.
        assertEquals("jane@example.com", email.getText().toString());
        assertFalse(email.isEnabled());
        ((EditText) activity.findViewById(R.id.signin_password_editText)).setText(password);
        activity.findViewById(R.id.signin_submitSignIn_button).performClick();
        return activity;
    }

    @Test
    public void theRightPasswordAuthenticatesTheSessionAndCloses() throws Exception {
        final SessionSignInActivity activity = passwordGiven("secret12");
        // The screen closes after the server answers, so the test waits for it to finish before
        // checking the flag.
        AppTestSupport.idleUntil(() -> activity.isFinishing());
        assertTrue(ServicesApiEntryManager.getInstance().authenticated);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        final SessionSignInActivity activity = passwordGiven("wrong-one");
        AppTestSupport.idleUntil(() -> AppTestSupport.latestAnswer() != null);
        // The dialog shows the server's message exactly as it was received.
        assertEquals("The e-mail or password is not right.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertFalse(ServicesApiEntryManager.getInstance().authenticated);
    }
}
