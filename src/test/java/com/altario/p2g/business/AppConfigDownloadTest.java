package com.altario.p2g.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.common.MWGApp;
import com.altario.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S1: the app configuration comes from the stand-in server at the address the app ships with. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigDownloadTest {

    private StandInServer server;
    private MWGApp app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = AppTestSupport.freshStart();
        // fetchAppConfig uses the manager's activity, so one must be set before any fetch.
        StartUpManager.getInstance().activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fetchAndWait() throws Exception {
        // Completion is detected by the broadcast count growing past this snapshot, since the
        // fetch runs off the test thread.
        final int before = shadowOf(app).getBroadcastIntents().size();
        StartUpManager.getInstance().fetchAppConfig();
        AppTestSupport.idleUntil(() -> shadowOf(app).getBroadcastIntents().size() > before);
    }

    @Test
    public void theDownloadedConfigurationIsSavedAndStartUpGoesOn() throws Exception {
        fetchAndWait();

        assertEquals(server.baseUrl() + "users/", ConfigurationManager.getInstance().getUrl("UserServiceURL"));
        assertEquals("user-key", ConfigurationManager.getInstance().getApiKey("UserApiKey"));
        assertEquals(BusinessConstants.DISPLAY_WELCOME,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        // The same values are also saved to the app.configuration preferences, so they outlast the
        // in-memory configuration.
        assertEquals(server.baseUrl() + "stores/", app.getSharedPreferences("app.configuration", Context.MODE_PRIVATE)
                .getString("StoreLocatorServiceURL", null));
    }

    @Test
    public void anUnknownConfigurationNameIsDroppedForTheShippedOne() throws Exception {
        SharedPreferences names = app.getSharedPreferences("app.config.name.shared.preferences", Context.MODE_PRIVATE);
        // A stored configuration name that the server does not know.
        names.edit().putString("app.config.name", "retired").commit();

        fetchAndWait();
        // The first fetch drops the unknown name but yields no usable values yet, so CountryCode
        // is still null.
        assertFalse(names.contains("app.config.name"));
        assertNull(ConfigurationManager.getInstance().getValue("CountryCode"));

        // The second fetch uses the shipped name and gets the real configuration.
        fetchAndWait();
        assertEquals("US", ConfigurationManager.getInstance().getValue("CountryCode"));
    }
}
