/*
 * Checks the recently used files: two files are marked used through the API, the recent use page
 * lists them under today and clearing them leaves the empty text. A new server is started before
 * and stopped after the test. The page is reached through the app's redirector and built from the
 * intent it started, and the clearing goes through a confirm dialog found by its tag.
 */
package com.cybezo.file.folderlist.recentlist;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.api.RecentItemApi;
import com.cybezo.file.SignedIn;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The files used lately: listed under their date, and cleared. */
@RunWith(RobolectricTestRunner.class)
public class RecentUseActivityTest {
    private CybezoServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheRecentFilesUnderTodayAndClearsThem() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        // Each file is put with the content "x" and marked used at once, with a synchronous
        // request, so both are recorded before the page opens.
        for (String name : new String[]{"a.txt", "b.txt"}) {
            NetEngine.request(RecentItemApi.markItemAsUsed(st.putFile(me, 0, 0, name, "x".getBytes(StandardCharsets.UTF_8)).id, "file")).fetchSync();
        }
        // The redirector's started intent is read from the application's shadow, not the main
        // screen's.
        Application app = RuntimeEnvironment.getApplication();
        CybezoRedirector.openRecentUse(SignedIn.mainScreen());
        Intent opened = shadowOf(app).getNextStartedActivity();
        RecentUseActivity page = Robolectric.buildActivity(RecentUseActivity.class, opened).setup().get();
        // Files used this same test run fall under the today heading.
        SignedIn.assertShows(page, app.getString(R.string.today), "a.txt", "b.txt");

        SignedIn.tap(page, app.getString(R.string.clear_recent_use));
        // The confirm dialog is looked up by the tag "clear_recent_use"; the cast fails if the
        // fragment found is not a dialog.
        DialogFragment confirm = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("clear_recent_use");
        // The tap is searched in the dialog's own view, because the page also shows the same text
        // that opened the dialog.
        SignedIn.tap(confirm.getView(), app.getString(R.string.clear_recent_use));
        SignedIn.assertShows(page, app.getString(R.string.empty_recent_use));
        // Checks the row itself is gone, not only that the empty text appears.
        assertNull(SignedIn.find(page.getWindow().getDecorView(), "a.txt"));
    }
}
