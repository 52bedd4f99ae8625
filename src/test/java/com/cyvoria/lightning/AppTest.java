/*
 * Starts one LightningServer on a free port over a temporary data directory in a static
 * initializer, so it runs once per JVM, and points the system property lightning.server at it.
 * Before each test, AsyncTasks move to a thread pool, the strike and forecast files are blanked,
 * radar frames are removed and the places are reset; activities opened through start() are
 * recorded and closed after the test. The helpers drive the main looper, alerts and started
 * services, and waitFor() polls all of them together until a condition holds.
 */
package com.cyvoria.lightning;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.LightningServer;

/**
 * Base of the app's tests: the server stand-in runs for them, and the app is pointed at it before
 * any class of the app reads its server URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Controllers of the activities opened through start() in the current test; closeActivities()
     * empties it after every test.
     */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();
    /**
     * Temporary directory the server reads its data from; writeData() and the per-test reset write
     * into it.
     */
    protected static final File DATA;
    /**
     * Not final: startServer() replaces it with a new instance on the same port.
     */
    protected static LightningServer server;

    static {
        // A static initializer cannot declare the checked IOException, so it is rethrown unchecked
        // and the class then fails to initialize.
        try {
            DATA = Files.createTempDirectory("lightning-data").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Port 0 lets the server pick a free port; getPort() then reads the one it got, which the
        // property below and startServer() reuse.
        server = new LightningServer(0, DATA);
        server.start();
        // The URL is the loopback host, the chosen port and the /nea path.
        System.setProperty("lightning.server", "http://127.0.0.1:" + server.getPort() + "/nea");
    }

    @Before
    public void letTasksRunSideBySide() {
        // The app sleeps 30 s and 180 s in AsyncTasks; on the serial executor they would hold up
        // every later task of the test run.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // Blank files, so no strike or forecast data from an earlier test reaches this one.
        writeData("strikes.txt", "");
        writeData("forecast.txt", "");
        // listFiles() returns null while the radar directory does not exist, which the loop
        // condition checks before indexing.
        File[] frames = new File(DATA, "radar").listFiles();
        for (int i = 0; frames != null && i < frames.length; i++) {
            frames[i].delete();
        }
        // The host's places outlive a test class.
        ShadowPlaces.reset();
    }

    /** Closes the activities a test started, as a user leaving the app would. */
    @After
    public void closeActivities() {
        // Closing takes each activity through its remaining lifecycle up to destroy; clearing
        // keeps one test's controllers out of the next.
        for (ActivityController<?> controller : STARTED) {
            controller.close();
        }
        STARTED.clear();
    }

    /** Starts an activity as Android would. */
    protected static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /** The controller of an activity that start() started, to send it to the background. */
    protected static ActivityController<?> controller(Activity activity) {
        // Matched by identity; an activity not opened through start() gives null.
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Missing parent directories are created, so a name inside a subdirectory works; the file is
     * overwritten whole, in UTF-8.
     */
    protected static void writeData(String name, String text) {
        try {
            File file = new File(DATA, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        // Only tasks that are already due run; delayed ones wait until looper time is advanced,
        // for example with idleFor().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert shown last, or null. */
    protected static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog still counts as the latest one, so isShowing() is checked to give
        // null once it is gone.
        return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    /** Clicks a button of the alert shown last. */
    protected static void clickAlert(int button) {
        // Throws a NullPointerException when no alert was ever shown; the idle afterwards lets the
        // click's handler finish on the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** A stopped server does not answer; started again, it has the same port and no state. */
    protected static void stopServer() {
        // Tests that stop the server restart it in a finally block, since every later test shares
        // the static server.
        server.stop();
    }

    protected static void startServer() {
        // The same port is needed because the app's URL was fixed from it in the static
        // initializer.
        server = new LightningServer(server.getPort(), DATA);
        server.start();
    }

    /**
     * Lets the main looper, the app's background threads and the services it starts run until
     * the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 20 s, in rounds of 20 ms.
        for (int round = 0; round < 1000; round++) {
            // Each round drains the main looper and the started services before testing the
            // condition, so results that background threads post back are applied first.
            idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption aborts the wait instead of polling on.
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Runs the services the app started, as Android would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() {
        // Robolectric records started services without running them; this drains that queue,
        // building each service from its component's class name and delivering one start command
        // with flags 0 and start id 1, so a service that starts another is run in the same loop.
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                // The cast is unchecked, hence the suppression.
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>)
                        Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
