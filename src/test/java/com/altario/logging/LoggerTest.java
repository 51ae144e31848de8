package com.altario.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.HomeActivityTest;
import com.altario.p2g.activities.SplashActivity;
import com.altario.standin.LoggingService;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;
import com.google.android.gms.tagmanager.TagManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs G1-G3: page views and events to the Tag Manager data layer, audience events to Lotame, event batches to the logging API. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppTestSupport.freshStart();
        AccountTestSupport.signedInAsJane();
        dataLayer().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Start-up from the launcher, which sets up the logger once the configuration is downloaded. */
    private static ActivityController<HomeActivity> startUp() throws Exception {
        // The splash screen finishes its start-up work asynchronously, so the looper is idled
        // until it has started its next screen, and that intent is then used to build the home
        // screen.
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** The user leaves the app: its process is no longer in the foreground and the screen stops. */
    private static void toBackground(ActivityController<HomeActivity> home) {
        // A single process entry with the app's package name and background importance is all the
        // shadow reports, so a check for the app being in the foreground sees it as not.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                DataUtils.getAppContext().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) DataUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Pause before stop, the order Android uses when a screen leaves the foreground.
        home.pause().stop();
    }

    private static List<Map<String, Object>> dataLayer() {
        return TagManager.getInstance(DataUtils.getAppContext()).getDataLayer().getEvents();
    }

    private static List<LoggingService.Log> received() {
        // Read fresh on every call rather than held in a field, because the last test replaces the
        // server partway through.
        return LoggingService.latest().received();
    }

    @Test
    public void startUpLogsTheHomePageViewWithTheHostValuesAndTheBrowseToLotame() throws Exception {
        // Set before startUp, so the configuration the server hands out carries it.
        server.appConfig.put("PremiumPropertyId", "UA-0000-2");
        startUp();
        // Once start-up settles, the home page view is the last event in the data layer.
        Map<String, Object> view = dataLayer().get(dataLayer().size() - 1);
        assertEquals("analyticsEvent", view.get("event"));
        assertEquals("/planning/", view.get("screenName"));
        assertEquals("UA-0000-1", view.get("appSpecificProfileId"));
        assertEquals("UA-0000-2", view.get("premiumPropertyId"));
        assertEquals(AccountTestSupport.JANE_GUID, view.get("userId"));
        assertEquals("GTM-0000", ContainerHolderSingleton.getContainerHolder("GTM-0000").getContainer().getContainerId());
        // LoggerLotame's send can happen after start-up, so the test waits until the Browse event
        // for /planning/ appears instead of checking at once.
        AppTestSupport.idleUntil(() -> LoggerLotame.getInstance().crowdControl.getSent().contains("act:AppAndroid:1:Browse:/planning/"));
    }

    @Test
    public void aQuickLinkTapPushesItsCategoryActionAndLabel() throws Exception {
        HomeActivity home = startUp().get();
        HomeActivityTest.row(home, R.id.quick_menu_fragment_main_layout, MenuEnum.RECIPES_ITEM).performClick();
        Map<String, Object> event = dataLayer().get(dataLayer().size() - 1);
        assertEquals("Quick Links", event.get("eventCategory"));
        assertEquals(home.getString(R.string.homeScreen_recipes_text), event.get("eventAction"));
        // A quick-link tap pushes an empty label and a value of -1.
        assertEquals("", event.get("eventLabel"));
        assertEquals(-1, event.get("eventValue"));
    }

    @Test
    public void leavingTheAppSendsTheEventBatchWithTheDeviceAndAppFields() throws Exception {
        toBackground(startUp());
        // The batch is sent asynchronously, so the test idles until the server has received
        // something.
        AppTestSupport.idleUntil(() -> !received().isEmpty());
        LoggingService.Log batch = received().get(0);
        assertEquals("info", batch.type);
        // The batch holds two events, and its XML body is checked by substring for both event ids,
        // the CDATA-wrapped application, chain, store group and AIG fields, and the network status
        // parameter.
        assertEquals(2, batch.events);
        assertEquals(AccountTestSupport.JANE_GUID, batch.authorization);
        assertTrue(batch.userAgent, batch.userAgent.startsWith("Android OS|"));
        for (String field : new String[] {"<EventId>270005</EventId>", "<EventId>270043</EventId>",
                "<ApplicationId><![CDATA[error-event-key]]></ApplicationId>", "<ChainID><![CDATA[1]]></ChainID>",
                "<StoreGroupId><![CDATA[1]]></StoreGroupId>", "<AIG><![CDATA[1]]></AIG>", "<Parameter Name=\"KeyApiNetworkStatus\">"}) {
            assertTrue(field, batch.body.contains(field));
        }
    }

    @Test
    public void aBatchThatCannotBeSentIsKeptAndSentWithTheNextFlush() throws Exception {
        ActivityController<HomeActivity> home = startUp();
        // Stopping the server before leaving makes the send fail, so the batch must be written as
        // a file under LoggerApi.infoLogPath in the app's files directory; the test waits for
        // exactly one kept file and saves its text for the comparison below.
        server.stop();
        toBackground(home);
        final File kept = new File(DataUtils.getAppContext().getFilesDir(), LoggerApi.infoLogPath);
        AppTestSupport.idleUntil(() -> kept.list().length == 1);
        String batch = new String(Files.readAllBytes(kept.listFiles()[0].toPath()), "UTF-8");

        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // restart().resume() brings the stopped home screen back to running, so the second
        // toBackground causes a second flush, this time to the new server.
        home.restart().resume();
        toBackground(home);
        // The kept file disappearing means the kept batch was sent; three logs are expected in
        // all.
        AppTestSupport.idleUntil(() -> kept.list().length == 0);
        assertEquals(3, received().size());
        // the new batch and the error of the failed send go at once; the kept batch follows the error
        List<LoggingService.Log> sent = received();
        int error = -1;
        int keptBatch = -1;
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).type.equals("error") && sent.get(i).body.contains("No Internet connection")) {
                error = i;
            } else if (sent.get(i).body.equals(batch)) {
                keptBatch = i;
            }
        }
        // Only the relative order of the error and the kept batch is checked; the new batch may
        // arrive before or after either of them.
        assertTrue(error >= 0 && keptBatch > error);
        // The server receives the resent batch with id "2".
        assertEquals("2", sent.get(keptBatch).id);
    }
}
