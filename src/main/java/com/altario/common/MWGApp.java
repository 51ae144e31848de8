/*
 * Application subclass that sets up shared app state when the process starts and places a crash
 * hook in front of the existing uncaught-exception handler. Setup follows a fixed order: the app
 * context, then StartUpManager and FileManager, then logging from the configuration map, then the
 * handler chain, then Fabric with Crashlytics.
 */
package com.altario.common;

import android.app.Application;
import android.os.Process;

import com.crashlytics.android.Crashlytics;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.persistence.FileManager;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.business.StartUpManager;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class MWGApp extends Application {

    public boolean initialized;

    /**
     * Ends the current process at once, so Activity lifecycle callbacks do not run.
     */
    public static void killApp() {

        Process.killProcess(Process.myPid());

    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Set before the managers below are created.
        DataUtils.setAppContext(this);

        initialized = true;

        // created early so their start-up work runs before anything else
        StartUpManager.getInstance();

        FileManager.getInstance();

        // A failure reading the configuration or starting logging is only printed, so startup
        // continues without configured logging.
        try {

            Map<String, Object> configData = ConfigurationManager.getInstance().getConfigurationMap();

            LoggerUtils.getInstance(this).init(configData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captured before replacement so that the new handler can hand each crash on to it.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Resets the rating actions first, then delegates, so the default crash handling
                // still runs afterwards.
                AppRatingUtils.resetRequiredActions(MWGApp.this);
                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        Fabric.with(this, new Crashlytics());

    }
}
