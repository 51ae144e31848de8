package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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
        DisplayUtils.setLanguageCode("en");
        server.stop();
    }

    private AboutActivity openAbout() throws Exception {
        HomeActivity home = (HomeActivity) AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        HomeActivityTest.row(home, R.id.planning_fragment_main_layout, MenuEnum.ABOUT_ITEM).performClick();
        return (AboutActivity) AppTestSupport.followStart(home);
    }

    @Test
    public void pickingALanguageStoresItsCodeAndRebuildsTheScreens() throws Exception {
        AboutActivity about = openAbout();
        View languageButton = about.findViewById(R.id.about_changeLanguage_button);
        assertEquals(View.VISIBLE, languageButton.getVisibility());

        languageButton.performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(1);

        assertEquals("ro", about.getSharedPreferences("languageSharedPrefs", Context.MODE_PRIVATE).getString("languageCode", null));
        assertEquals("ro", about.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent restart = shadowOf(about).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void withoutMultiLanguageThereIsNoSwitch() throws Exception {
        AboutActivity about = openAbout();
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
        assertEquals(BrowserEnum.PRIVACY_POLICY, next.getSerializableExtra("browser.Page"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        assertEquals(server.baseUrl() + "content/policies/retailer-privacy",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }
}
