package com.altario.p2g.activities;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Clubs (U4, U5): the configured clubs are listed, and enrolling is saved with the user's token. */
@RunWith(RobolectricTestRunner.class)
public class ClubsActivityTest {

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

    /** The user's enrolment as the clubs service holds it. */
    private String enrolment() throws Exception {
        return AccountTestSupport.serverHolds(server, "clubs/storeGroups/1/users/" + AccountTestSupport.JANE_GUID + "/clubs");
    }

    /** Loads the clubs as the screens do before opening this one, ticks the first club and saves. */
    private static ClubsActivity enrolInTheFirstClub() throws Exception {
        final boolean[] loaded = {false};
        UserManager.getInstance().getClubs(new ClubsGetDelegate() {
            @Override
            public void handleGetClubsSuccess() {
                loaded[0] = true;
            }

            @Override
            public void handleGetClubsError(ErrorMessage errorMessage) {
            }
        });
        AppTestSupport.idleUntil(() -> loaded[0]);
        final ClubsActivity activity = Robolectric.buildActivity(ClubsActivity.class).setup().get();
        CheckBox firstClub = (CheckBox) activity.findViewById(R.id.register_clubCardNumber_checkbox);
        firstClub.setChecked(true);
        activity.findViewById(R.id.preferences_screen_save).performClick();
        return activity;
    }

    @Test
    public void enrollingInAClubIsStoredOnTheServer() throws Exception {
        AccountTestSupport.sessionToken(server);
        final ClubsActivity activity = enrolInTheFirstClub();
        AppTestSupport.idleUntil(() -> activity.isFinishing());
        assertTrue(enrolment(), enrolment().contains("<Club Id=\"1\" IsEnrolled=\"true\""));
        assertTrue(enrolment(), enrolment().contains("<Club Id=\"2\" IsEnrolled=\"false\""));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheSaveReplayed() throws Exception {
        DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", 0).edit()
                .putString("authorization.token", "expired-token").commit();
        enrolInTheFirstClub();
        // the 401 fetches a new token for the user, and the save is sent again with it
        AppTestSupport.idleUntil(() -> enrolment().contains("<Club Id=\"1\" IsEnrolled=\"true\""));
        assertNotEquals("expired-token", DataUtils.getAuthToken("authorization.token"));
    }
}
