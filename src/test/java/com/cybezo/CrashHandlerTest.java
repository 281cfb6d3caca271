/*
 * Checks crash handling end to end: a list-collecting handler stands in as the platform default,
 * CrashHandler is installed over it, a new thread throws, and the test then checks both that list
 * and the day's crash log for the exception and its cause.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybezo.model.filecache.CybezoFileCache;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash on any thread is written to the day's crash log and then handed to the platform, which ends the app. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @After
    public void tearDown() {
        // Clears the handler set below, so later tests in the same process don't send crashes into
        // this test's list.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void aCrashIsLoggedAndHandedOn() throws Exception {
        CybezoApplication app = (CybezoApplication) RuntimeEnvironment.getApplication();
        app.initStorageComponents();
        List<Throwable> platform = new ArrayList<>();
        // Set before init, so the handler CrashHandler hands crashes on to is this list rather
        // than one that would end the test process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> platform.add(e));
        CrashHandler.getInstance().init(app);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom", new ArithmeticException("cause"));
        });
        crashing.start();
        // The uncaught-exception handler runs on the crashing thread before it ends, so after join
        // both the list and the log file are ready to read.
        crashing.join();

        assertEquals("boom", platform.get(0).getMessage());
        // The log name carries the current day as yyyyMMdd, the same pattern the test expects the
        // handler to use.
        File log = new File(CybezoFileCache.getCybezoLogPath(), "crash-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        String written = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(written.contains("java.lang.IllegalStateException: boom"));
        // Finding the cause's line shows the log holds the chained cause, not only the top
        // exception.
        assertTrue(written.contains("java.lang.ArithmeticException: cause"));
    }
}
