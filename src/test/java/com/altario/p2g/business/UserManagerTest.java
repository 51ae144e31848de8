/*
 * Checks UserManager's user state against a StandInServer: restoring the signed-in user during a
 * start through the splash screen, sending an edited profile and reading it back after a new
 * start, and clearing the session. Server calls answer through delegates, so each wait polls a
 * value that a delegate or the manager sets.
 */
package com.altario.p2g.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.User;
import com.altario.p2g.activities.SplashActivity;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.p2g.business.callbacks.UserUpdateDelegate;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The signed-in user: restored at start-up (S3), its profile updated (U3), signed out (U7). */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asks the manager for the user and waits until the success delegate has stored it; the error
     * callback stores nothing, so on failure user[0] stays null and the wait condition never
     * holds.
     */
    private static User retrieved() throws Exception {
        // An array slot because the anonymous delegate can only write to an effectively final
        // local through it.
        final User[] user = {null};
        UserManager.getInstance().retrieveUser(new UserRetrieveDelegate() {
            @Override
            public void onUserRetrievedWithSuccess(User mUser) {
                user[0] = mUser;
            }

            @Override
            public void onUserRetrievedWithError() {
            }
        });
        AppTestSupport.idleUntil(() -> user[0] != null);
        return user[0];
    }

    @Test
    public void aSignedInStartRestoresTheUserFromTheServer() throws Exception {
        AppTestSupport.freshStart();
        AccountTestSupport.signedInAsJane();
        AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The user load runs during start-up and may answer after the screen has changed, so it is
        // waited for separately.
        AppTestSupport.idleUntil(() -> UserManager.getInstance().user != null);
        assertEquals("Jane", UserManager.getInstance().user.firstName);
        // A restore also writes the user's zip code into the UserZipcode preference.
        assertEquals("07001", DataUtils.getAppPreferences().getString("UserZipcode", ""));
    }

    @Test
    public void anUpdatedProfileIsStoredOnTheServer() throws Exception {
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.signedInAsJane();
        User user = retrieved();
        // updateUser takes no user argument, so the edits reach it only through the object
        // retrieveUser delivered.
        user.firstName = "Janet";
        user.city = "Newark";
        final boolean[] updated = {false};
        UserManager.getInstance().updateUser(new UserUpdateDelegate() {
            @Override
            public void onUserUpdatedWithSuccess() {
                updated[0] = true;
            }

            @Override
            public void onUserUpdatedWithError(String errorMessage) {
            }
        });
        AppTestSupport.idleUntil(() -> updated[0]);

        // a new start of the app reads the changed profile back
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.signedInAsJane();
        // After the fresh start the edited names can only come back from the server.
        User again = retrieved();
        assertEquals("Janet", again.firstName);
        assertEquals("Newark", again.city);
    }

    @Test
    public void signingOutForgetsTheUserButKeepsTheStore() throws Exception {
        AccountTestSupport.freshStartWith(server);
        AccountTestSupport.storeSelected();
        AccountTestSupport.signedInAsJane();
        // resetSession is static; it clears the e-mail, the guid and the auth token, each checked
        // below against its empty or null value.
        UserManager.resetSession();
        assertEquals("", DataUtils.getAppPreferences().getString("UserEmail", ""));
        assertEquals("", DataUtils.getAppPreferences().getString("UserGuid", ""));
        assertNull(DataUtils.getAuthToken("authorization.token"));
        // Store 12, chosen by storeSelected, survives the reset.
        assertEquals("12", StoreManager.getInstance().selectedStore.storeId);
    }
}
