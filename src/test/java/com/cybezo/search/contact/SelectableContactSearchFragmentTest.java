/*
 * Signs in to a local test server, opens the colleague picker and enters its search. It then types
 * a query, ticks the matching user's row, and checks that the search page is gone and that the
 * done button counts one pick. The server started by the test is stopped in tearDown after each
 * run.
 */
package com.cybezo.search.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.contacts.addcontact.ColleagueSelectActivity;
import com.cybezo.file.SignedIn;
import com.cybezo.settings.SettingsUi;

import cybezo.server.CybezoServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member picker's search: a colleague found and ticked joins the picker's selection. */
@RunWith(RobolectricTestRunner.class)
public class SelectableContactSearchFragmentTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aColleagueTickedInTheSearchIsPicked() throws Exception {
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ColleagueSelectActivity page = Robolectric.buildActivity(ColleagueSelectActivity.class, ColleagueSelectActivity.newIntent(app, null)).setup().get();
        View screen = page.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the list loads 200 ms after it shows
        String searchRow = app.getString(R.string.search_colleagues);
        SignedIn.waitFor(() -> TestUi.texts(screen).contains(searchRow));
        // Tapping the search row replaces the picker's content with the search fragment; the idle
        // lets that fragment change run before the fragment is looked up below.
        SettingsUi.tap(screen, searchRow);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment search = page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((EditText) search.getView().findViewById(R.id.searchContent)).setText("coll");
        // Prefixing a newline lets a match on the very first text count, so the wait needs a text
        // that is exactly "Colleague" between line breaks.
        SignedIn.waitFor(() -> ("\n" + TestUi.texts(search.getView())).contains("\nColleague\n")); // the user's row, not a heading
        ArrayList<View> found = new ArrayList<>();
        search.getView().findViewsWithText(found, "Colleague", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any text containing the word, ignoring case, so views with
        // longer text are dropped and only the exact name remains; every match is cast to
        // TextView.
        found.removeIf(view -> !"Colleague".contentEquals(((TextView) view).getText()));
        View row = found.get(0);
        // Climbs from the name up to the first ancestor that holds the radio button, which is the
        // row to tick.
        while (row.findViewById(R.id.radioSelected) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.radioSelected).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertNotSame(search, page.getSupportFragmentManager().findFragmentById(android.R.id.content)); // the search closed
        // For a done string "Done" the button must read "Done(1)", one ticked colleague.
        assertEquals(app.getString(R.string.done) + "(1)", ((TextView) page.findViewById(R.id.done)).getText().toString());
    }
}
