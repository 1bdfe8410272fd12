/*
 * Checks the update flow across three starts in one test. With no server, the Updater log gets "No
 * Internet Connection" and the bundled question stays. A served copy dated 10 days back gives "No
 * Updates Found" and stores the server's date in LastUpdated. Moving the copy's date 5 days later
 * makes the app download it, store the new date and show the changed question.
 */
package com.ellarex.entheroento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UpdateCheckTest extends AppTest {

    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The check runs off the main thread, so this waits in real time. Idling between polls runs
     * the results it posts to the main looper; 400 polls of 50 ms give about 20 seconds.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            if (i == 400) {
                fail("no answer in 20 s");
            }
            Thread.sleep(50);
            idle();
        }
    }

    static String lastUpdated() {
        // This gives an empty string while no date has been stored.
        return prefs().getString("LastUpdated", "");
    }

    @Test
    public void updateCheckStoresTheServersDateAndTakesANewerDatabase() throws Exception {
        File served = File.createTempFile("imagedb", null);
        served.deleteOnExit();
        try (InputStream bundled = RuntimeEnvironment.getApplication().getAssets().open("imagedb")) {
            Files.copy(bundled, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(served.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("question", "Which colour does the server's circle have?");
        // Question 1 gets new text so that a downloaded database can be told apart from the
        // bundled one.
        database.update("questions", values, "id = 1", null);
        database.close();
        // The server reports the file's last-modified time as dd/MM/yyyy, so moving it changes the
        // date the app sees.
        long firstDate = served.lastModified() - 10 * DAY;
        served.setLastModified(firstDate);

        start();
        waitUntil(() -> !ShadowLog.getLogsForTag("Updater").isEmpty());
        assertEquals("No Internet Connection", ShadowLog.getLogsForTag("Updater").get(0).msg);
        assertTrue(shows("What colour is this circle?"));

        serve(served);
        // This is the same pattern the server sends and the app stores, so dates are compared as
        // these strings.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        start();
        // On first contact with the server, the test expects no download but still expects the
        // server's date to be recorded.
        waitUntil(() -> "No Updates Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(format.format(new Date(firstDate)), lastUpdated());

        // Five days later than the stored date, the served file now counts as newer.
        served.setLastModified(firstDate + 5 * DAY);
        start();
        waitUntil(() -> "Application Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(format.format(new Date(firstDate + 5 * DAY)), lastUpdated());
        // A new quiz screen reads from the replaced database, where question 1 has the changed
        // text.
        menu(R.id.action_quiz);
        assertTrue(shows("Which colour does the server's circle have?"));
    }
}
