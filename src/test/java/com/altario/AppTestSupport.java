/*
 * Lets Robolectric tests restart the app as a new process would. freshStart finds every static
 * non-final "instance" field under com.altario by scanning the class directory once, then resets
 * each field, marks the package as signed and runs onCreate. idleUntil and holds drive the main
 * looper until an asynchronous result appears. They tolerate list errors from background threads
 * until a deadline. The remaining helpers read dialogs, the web-service queue, started activities
 * and exit codes that the tests check.
 */
package com.altario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.common.MWGApp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: a fresh start of the app for each test (the app keeps its state in
 * singletons, which outlive one test in Robolectric), and waiting on the main looper for answers
 * that arrive from other threads.
 */
public final class AppTestSupport {

    /**
     * Filled once by singletons() and reused for every later restart in the same JVM.
     */
    private static List<Field> singletons;

    /** The singletons made when their class loads rather than on first use. */
    private static final List<String> EAGER = java.util.Arrays.asList("Logger", "LoggerApi", "LoggerGtm", "LoggerLotame", "SignInManager");

    private static Object newInstance(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        // Singleton constructors are usually private, so access is forced before the no-argument
        // constructor is called.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private AppTestSupport() {
    }

    /** Forgets every singleton of the app and starts the application again, as a new process would. */
    public static MWGApp freshStart() throws Exception {
        for (Field field : singletons()) {
            // Eager singletons get a new instance because their getters are not expected to create
            // one again. All others are set to null so their first use after the restart builds a
            // new one.
            field.set(null, EAGER.contains(field.getDeclaringClass().getSimpleName()) ? newInstance(field.getDeclaringClass()) : null);
        }
        MWGApp app = signed();
        // onCreate runs only after every singleton is reset, so start-up code sees fresh
        // instances.
        app.onCreate();
        // ButterKnife turns clicks off until the looper runs its re-enable; a test may end before
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // Setting the static flag directly means a click in the next test is not ignored because
        // of a re-enable that never ran.
        clicks.set(null, true);
        return app;
    }

    /** The application, installed as a signed package (the certificate is not the debug one). */
    public static MWGApp signed() {
        MWGApp app = (MWGApp) RuntimeEnvironment.getApplication();
        // The package's signatures are replaced with a single fixed Signature, so any check of the
        // signing certificate sees this one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        return app;
    }

    /** Starts the app with these values downloaded from the app configuration, as start-up does. */
    public static MWGApp freshStart(String... keysAndValues) throws Exception {
        MWGApp app = freshStart();
        // Values are applied after freshStart's onCreate, so they override whatever start-up set.
        // The array must hold pairs; an odd length throws on its last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            ConfigurationManager.getInstance().setValue(keysAndValues[i], keysAndValues[i + 1]);
        }
        return app;
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 seconds (a loaded machine
     * answers slowly). The app fills some lists that screens show on its parsers' threads, so a
     * condition that catches one half-way is asked again.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!holds(condition, deadline)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            // Each round runs the looper's queued tasks and then sleeps 10 ms, giving background
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs any work posted alongside the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean holds(Callable<Boolean> condition, long deadline) throws Exception {
        try {
            return condition.call();
        } catch (IndexOutOfBoundsException | java.util.ConcurrentModificationException e) {
            if (System.currentTimeMillis() > deadline) {
                throw e;
            }
            return false;
        }
    }

    /** The latest alert dialog shown, unless it is a progress dialog (a wait, not an answer). */
    public static android.app.AlertDialog latestAnswer() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so without this check a spinner would be
        // returned as the answer.
        return dialog instanceof android.app.ProgressDialog ? null : dialog;
    }

    /** Whether a progress dialog (a spinner) still shows. */
    public static boolean spinnerShowing() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing separates a spinner that is
            // still visible from one that has closed.
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app's web-service queue has had the answer to every request put on it handled. */
    public static boolean noRequestPending() throws Exception {
        // The queue is private, so it is read by reflection from the current WebServiceManager
        // instance. A null queue also counts as nothing pending.
        Field queue = com.altario.access.webservice.WebServiceManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        List<?> requests = (List<?>) queue.get(com.altario.access.webservice.WebServiceManager.getInstance());
        return requests == null || requests.isEmpty();
    }

    /**
     * Waits for the activity to start another one, then builds that one through its lifecycle. The
     * intent is taken as soon as it is there, before the looper runs on and may start others.
     */
    public static Activity followStart(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in the
        // array and the test can use it after the wait.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent next = started[0];
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the action and returns the status it ends the process with; fails if it does not. */
    @SuppressWarnings("removal")
    public static int exitStatusOf(Runnable action) {
        // -1 marks that no exit was seen.
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the exit, so the test JVM keeps running and the code is kept in
                // status.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // the process would have ended here
        } finally {
            // The previous manager is always restored, even when the action fails in another way.
            System.setSecurityManager(previous);
        }
        if (status[0] < 0) {
            throw new AssertionError("the process was not ended");
        }
        return status[0];
    }

    private static synchronized List<Field> singletons() throws Exception {
        if (singletons == null) {
            singletons = new ArrayList<Field>();
            String marker = "com/altario/common/MWGApp.class";
            // The class files must be on disk; MWGApp lives in com/altario/common, so going up two
            // folders reaches com/altario, which matches the "com.altario." prefix.
            File classFile = new File(ClassLoader.getSystemResource(marker).toURI());
            collect(classFile.getParentFile().getParentFile(), "com.altario.");
        }
        return singletons;
    }

    private static void collect(File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, prefix + name + ".");
            } else if (name.endsWith(".class")) {
                // Passing false loads each class without running its static initializer, so the
                // scan itself creates no singletons. The 6 removed characters are ".class".
                Class<?> type = Class.forName(prefix + name.substring(0, name.length() - 6), false,
                        AppTestSupport.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only fields named exactly "instance" that are static and not final are
                    // collected; a final field could not be reset by freshStart.
                    if (field.getName().equals("instance") && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        singletons.add(field);
                    }
                }
            }
        }
    }
}
