/*
 * Checks the address BrowserActivity loads for home-screen menu entries. open goes from the splash
 * screen to home, clicks the entry's row in the given layout and checks that the next started
 * screen is BrowserActivity. It then builds that screen from the intent and returns the last URL
 * its WebView loaded. Preferences changed between two open calls change the query parameters, so
 * one test can compare both forms.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Web links: a tile or menu pick opens BrowserActivity on the configured address. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the entry on the home screen and opens the browser the pick starts; returns the address it loads. */
    private String open(int layoutId, MenuEnum entry) throws Exception {
        // followStart runs the splash screen and opens the screen it starts, which is expected to
        // be home.
        HomeActivity home = (HomeActivity) AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        HomeActivityTest.row(home, layoutId, entry).performClick();
        // getNextStartedActivity takes the intent off the queue, so each open call sees only the
        // screen its own click started.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        // This is null when the page loaded nothing, which the signed-out test relies on.
        return shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl();
    }

    @Test
    public void giftCardsOpenTheConfiguredAddressWithTheUsersEmail() throws Exception {
        // With no email stored, only the configured chain=1 parameter follows the page address.
        assertEquals(server.baseUrl() + "content/pages/gift-cards?chain=1", open(R.id.quick_menu_fragment_main_layout, MenuEnum.GIFT_CARDS_ITEM));

        DataUtils.getAppPreferences().edit().putString("UserEmail", "ann@example.com").commit();
        // Once an email is stored, it is appended as a further &email= parameter.
        assertEquals(server.baseUrl() + "content/pages/gift-cards?chain=1&email=ann@example.com",
                open(R.id.planning_fragment_main_layout, MenuEnum.GIFT_CARDS_ITEM));
    }

    @Test
    public void theVirtualPantryAddsTheSignedInUsersParameters() throws Exception {
        DataUtils.getAppPreferences().edit().putString("UserEmail", "ann@example.com").putString("UserGuid", "guid-1")
                .putString("UserFirstName", "Ann").commit();
        assertEquals(server.baseUrl() + "content/pages/virtual-pantry?uguid=guid-1&email=ann@example.com&firstname=Ann",
                open(R.id.quick_menu_fragment_main_layout, MenuEnum.VIRTUAL_PANTRY_ITEM));
        // a plus and a space are sent encoded, not read as a space and a break
        DataUtils.getAppPreferences().edit().putString("UserEmail", "ann+shop@example.com").putString("UserFirstName", "Ann Marie").commit();
        // "+" becomes %2B and the space becomes %20, while "@" is left as it is.
        assertEquals(server.baseUrl() + "content/pages/virtual-pantry?uguid=guid-1&email=ann%2Bshop@example.com&firstname=Ann%20Marie",
                open(R.id.quick_menu_fragment_main_layout, MenuEnum.VIRTUAL_PANTRY_ITEM));
    }

    @Test
    public void theVirtualPantryAsksASignedOutUserToSignInAndLoadsNothing() throws Exception {
        // The browser screen is still started, since open's class check passes, but its WebView
        // never loads a URL.
        assertEquals(null, open(R.id.quick_menu_fragment_main_layout, MenuEnum.VIRTUAL_PANTRY_ITEM));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.signInAlert_virtualPantry),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aMediaLinkFromTheSlideMenuOpensItsAddress() throws Exception {
        assertEquals(server.baseUrl() + "content/media/youtube", open(R.id.planning_fragment_main_layout, MenuEnum.YOUTUBE_ITEM));
    }

    @Test
    public void aSignedInUserEditsPreferencesAtTheConfiguredAddressAndSignsOutFromTheSameMenu() throws Exception {
        // Signs in the account AccountTestSupport provides, so the preferences entry is offered.
        com.altario.AccountTestSupport.signedInAsJane();
        assertEquals(server.baseUrl() + "content/pages/preferences", open(R.id.planning_fragment_main_layout, MenuEnum.EDIT_PREFERENCES_ITEM));

        // A new home screen is opened because the earlier one has already handed off to the
        // browser.
        HomeActivity home = (HomeActivity) AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // For a signed-in user the SIGN_IN_ITEM row signs out: the stored email reads back as
        // empty.
        HomeActivityTest.row(home, R.id.planning_fragment_main_layout, MenuEnum.SIGN_IN_ITEM).performClick();
        assertEquals("", DataUtils.getAppPreferences().getString("UserEmail", ""));
        // After signing out, home is started again.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
