/*
 * Follows sign-in into ClubsActivity and checks the enrolment it shows and saves against what the
 * clubs service holds. That held copy is read through serverHolds at the user's clubs path. One
 * test saves an unchanged form and expects the held copy to stay the same. The other puts an
 * expired token in place before saving, so the save must fetch a new token and be sent again.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;

/** Clubs (U4, U5): the screen sign-in opens shows the user's enrolment and saves it with the user's token (the whole path: SignInActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class ClubsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AccountTestSupport.freshStartWith(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user's enrolment as the clubs service holds it. */
    private String enrolment() throws Exception {
        return enrolment(AccountTestSupport.JANE_GUID);
    }

    private String enrolment(String guid) throws Exception {
        // Builds the path clubs/storeGroups/1/users/<guid>/clubs for the given user.
        return AccountTestSupport.serverHolds(server, "clubs/storeGroups/1/users/" + guid + "/clubs");
    }

    @Test
    public void anEnrolledUsersClubsShowTheEnrolmentAndASaveKeepsIt() throws Exception {
        // Taken before sign-in so that the saved result can be compared with what was held at
        // first.
        String held = enrolment(AccountTestSupport.SAM_GUID);
        final ClubsActivity activity = (ClubsActivity) AppTestSupport.followStart(SignInActivityTest.signIn("sam@example.com", "hunter22"));
        // The container holds one child view per club, in the order the tests index them.
        ViewGroup shown = (ViewGroup) activity.findViewById(R.id.preferences_screen_clubs_container);
        assertTrue(((CheckBox) shown.getChildAt(0).findViewById(R.id.register_clubCardNumber_checkbox)).isChecked());
        assertEquals("Lake Hattie", ((EditText) shown.getChildAt(0).findViewById(R.id.register_clubCardNumber_editText)).getText().toString());
        assertTrue(((CheckBox) shown.getChildAt(1).findViewById(R.id.register_clubCardNumber_checkbox)).isChecked());
        // Has a dog: the first choice, after its separator
        assertTrue(((CheckBox) ((ViewGroup) shown.getChildAt(1).findViewById(R.id.club_radio_buttons_container)).getChildAt(1)).isChecked());

        activity.findViewById(R.id.preferences_screen_save).performClick();
        // The screen finishes only once the save has gone through, so waiting on isFinishing waits
        // for the save.
        AppTestSupport.idleUntil(activity::isFinishing);
        // Saving what was shown without changes must leave the held enrolment exactly as it was.
        assertEquals(held, enrolment(AccountTestSupport.SAM_GUID));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheSaveReplayed() throws Exception {
        ClubsActivity activity = (ClubsActivity) AppTestSupport.followStart(SignInActivityTest.signIn("jane@example.com", "secret12"));
        // Mode 0 is Context.MODE_PRIVATE; the expired value replaces the token that sign-in
        // stored.
        DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", 0).edit()
                .putString("authorization.token", "expired-token").commit();
        ((CheckBox) activity.findViewById(R.id.register_clubCardNumber_checkbox)).setChecked(true);
        activity.findViewById(R.id.preferences_screen_save).performClick();
        // the 401 fetches a new token for the user, and the save is sent again with it
        AppTestSupport.idleUntil(() -> enrolment().contains("<Club Id=\"1\" IsEnrolled=\"true\""));
        // After the replay the stored token is the new one, not the expired value.
        assertNotEquals("expired-token", DataUtils.getAuthToken("authorization.token"));
    }
}
