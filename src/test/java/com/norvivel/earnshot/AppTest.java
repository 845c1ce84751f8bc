/*
 * Base for the Robolectric tests. Before each test it clears the VolleySingleton instance, starts
 * a fresh BackendServer and opens the preferences the app uses; after each test the server stops.
 * Volley answers arrive as messages on the paused main looper, so helpers such as await, settle,
 * later and click idle that looper themselves. Tests must go through these helpers rather than
 * read views right after a request.
 */
package com.norvivel.earnshot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs each test against a fresh backend replacement, as the app's baseUrl names it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // the seeded users' tokens: Rahim has no pack, Karima has Silver
    static final String RAHIM = "tok-rahim-7f3a", KARIMA = "tok-karima-9c1d";
    BackendServer server;
    SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        // each test is a fresh app process: no request queue left from the one before
        Field queue = VolleySingleton.class.getDeclaredField("instance");
        // Reflection reaches the private static field. Without resetting it, the queue built in an
        // earlier test, on an earlier Application, would be reused.
        queue.setAccessible(true);
        queue.set(null, null);
        server = new BackendServer();
        server.start();
        // Same file name and mode as MainActivity, so what a test writes here is what the app
        // reads.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyApp", Context.MODE_PRIVATE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the backend's answers arrive on it. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of 10 s. Each pass idles the looper, tests the condition, then
        // sleeps 20 ms so the backend's threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out waiting" only after a pass that still found the condition
            // false.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens Dashboard signed in with the token and waits until the user is loaded. */
    Dashboard dashboard(String token) throws InterruptedException {
        prefs.edit().putString("token", token).apply();
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        await(() -> d.ttv_name.getVisibility() == View.VISIBLE);
        return d;
    }

    /** Gives the backend time to answer whatever was sent, then runs the main looper. */
    static void settle() throws InterruptedException {
        // Used where a test expects nothing to happen, so there is no condition to wait on; a
        // fixed 300 ms takes its place.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on, as the delayed tasks of a screen need. */
    static void later(long millis) {
        // Advances Robolectric's fake clock and runs the tasks that fall due. This makes
        // postDelayed work, such as a three-second label reset, fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog on screen. */
    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the activity that the activity started last, or null. */
    static String started(Activity activity) {
        // Robolectric only records started intents. Reading one removes it, so a second call
        // returns the next intent or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
