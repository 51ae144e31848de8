package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.StandInServer;
import com.altario.util.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** About, opened from the slide menu: the language switch and the policy links. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails partway through, because @After always runs, and it resets
        // the language before the server is stopped.
        DisplayUtils.setLanguageCode("en");
        server.stop();
    }

    private AboutActivity openAbout() throws Exception {
        // Follows the splash screen to the home screen, taps the About row in the planning slide
        // menu, and follows the screen that the tap starts.
        HomeActivity home = (HomeActivity) AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        HomeActivityTest.row(home, R.id.planning_fragment_main_layout, MenuEnum.ABOUT_ITEM).performClick();
        return (AboutActivity) AppTestSupport.followStart(home);
    }

    /** The text of the home's Weekly Ad row in the slide menu. */
    private static String weeklyAdRow(HomeActivity home) {
        View row = HomeActivityTest.row(home, R.id.planning_fragment_main_layout, MenuEnum.SPECIAL_ITEM);
        return ((TextView) row.findViewById(R.id.slide_menu_entry_text)).getText().toString();
    }

    @Test
    public void pickingALanguageStoresItsCodeAndRebuildsTheScreensInIt() throws Exception {
        AboutActivity about = openAbout();
        View languageButton = about.findViewById(R.id.about_changeLanguage_button);
        assertEquals(View.VISIBLE, languageButton.getVisibility());

        languageButton.performClick();
        // The language dialog is a list in which item 1 picks Romanian and item 0 English, as the
        // checks below show.
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(1);

        // The chosen code is stored under "languageCode" in the "languageSharedPrefs" file, which
        // is what carries the choice beyond this screen.
        assertEquals("ro", about.getSharedPreferences("languageSharedPrefs", Context.MODE_PRIVATE).getString("languageCode", null));
        Intent restart = shadowOf(about).peekNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // With CLEAR_TOP, Android removes the screens above an existing home screen, so About in
        // the old language does not stay behind the new home.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        HomeActivity home = (HomeActivity) AppTestSupport.followStart(about);
        // The Romanian menu text shows that the rebuilt home screen reads its strings in the new
        // language.
        assertEquals("Oferta săptămânii", weeklyAdRow(home));

        // Back to English through the Romanian About screen.
        HomeActivityTest.row(home, R.id.planning_fragment_main_layout, MenuEnum.ABOUT_ITEM).performClick();
        about = (AboutActivity) AppTestSupport.followStart(home);
        // The policy button is in Romanian as well, showing that About itself is built in the
        // chosen language.
        assertEquals("Politica de confidențialitate a magazinului",
                ((TextView) about.findViewById(R.id.about_retailerPrivacy_button)).getText().toString());
        about.findViewById(R.id.about_changeLanguage_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 switches back to English, and the rebuilt home shows the English label again.
        assertEquals("Weekly Ad", weeklyAdRow((HomeActivity) AppTestSupport.followStart(about)));
    }

    @Test
    public void withoutMultiLanguageThereIsNoSwitch() throws Exception {
        AboutActivity about = openAbout();
        // The flag is changed after the first About screen is built, so a second instance is
        // created from the same intent, and it reads the flag as it is created.
        com.altario.CircularConfiguration.ConfigurationManager.getInstance().setValue("MultiLanguageEnabled", "false");
        AboutActivity plain = Robolectric.buildActivity(AboutActivity.class, about.getIntent()).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.about_changeLanguage_button).getVisibility());
    }

    @Test
    public void aPolicyLinkOpensTheConfiguredAddress() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.about_retailerPrivacy_button).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // The page is passed as a BrowserEnum extra rather than as an address, and BrowserActivity
        // turns it into the URL it loads.
        assertEquals(BrowserEnum.PRIVACY_POLICY, next.getSerializableExtra("browser.Page"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        assertEquals(server.baseUrl() + "content/policies/retailer-privacy",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }
}
