/*
 * Base for the Robolectric tests. serve starts QuizDataServer as a separate java process and waits
 * until it accepts connections. start builds MainActivity through setup and runs everything then
 * due on the main looper. The other helpers read shared preferences, move the paused main looper's
 * clock, press menu items and views, and look for visible text. Subclasses call serve from their
 * own @BeforeClass, and stopServer ends the process after each class.
 */
package com.ellarex.entheroento;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Starts the app as the host does and reads what it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static Process server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Starts the quiz-data stand-in as the README does. With no server the update check retries,
     * and its SystemClock.sleep moves the host's clock, and so the countdowns, at random moments.
     */
    static void serve(File database) throws Exception {
        // This uses the java binary running the tests to launch the source file directly;
        // inheritIO sends the server's output to the test output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/QuizDataServer.java", database.getPath()).inheritIO().start();
        for (int i = 0; i < 400; i++) {
            // A connection that opens means the server is listening; try-with-resources closes the
            // probe socket at once.
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        // This is reached after 400 tries of 50 ms each, about 20 seconds.
        throw new IOException("the quiz-data stand-in did not start");
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        // server is null when the class never called serve. waitFor holds the next class until
        // port 80 is free again.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    @Before
    public void forgetMessagesOfEarlierTests() {
        // Crouton keeps queued messages across tests. Cancelling them keeps an earlier test's
        // "Correct Answer" or "Timeout" from satisfying shows here.
        Crouton.cancelAllCroutons();
    }

    MainActivity start() {
        // setup takes the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF_TAG, 0);
    }

    /**
     * A missing key reads as 0, the same default MainActivity uses.
     */
    static int pref(String key) {
        return prefs().getInt(key, 0);
    }

    /**
     * This runs only tasks already due, without advancing the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This advances the paused main looper's clock and runs everything that falls due, so
     * wait(1000) lets one countdown second pass.
     */
    static void wait(int milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case. isShown skips
     * views that are hidden or have a hidden ancestor.
     */
    boolean shows(String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }
}
