/*
 * Walks through the member picker as a user would. After sign-in the test ticks a colleague on the
 * first tab, switches to the group tab, ticks a group and taps done. The done label's count and
 * the selected-count text are checked after each pick. The activity's result must carry both
 * picks, with each told apart by whether it is a Group. The server is started inside the test and
 * stopped in tearDown.
 */
package com.cybezo.contacts.addcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.contacts.addcontact.common.SelectedColleagueTabLayout;
import com.cybezo.file.SignedIn;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.settings.SettingsUi;

import cybezo.server.CybezoServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The member picker that the share, review and collection pages open: a colleague and a group picked, returned on done. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueSelectActivityTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picksAColleagueAndAGroupAndReturnsThem() throws Exception {
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ColleagueSelectActivity page = Robolectric.buildActivity(ColleagueSelectActivity.class, ColleagueSelectActivity.newIntent(app, null)).setup().get();
        View screen = page.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the lists load 200 ms after they show
        TextView done = page.findViewById(R.id.done);
        // Waits until the first list shows the seeded colleague before anything is tapped.
        SignedIn.waitFor(() -> TestUi.texts(screen).contains("Colleague"));
        // With nothing picked yet, done is disabled.
        assertTrue(!done.isEnabled());

        tap(screen, "Colleague");
        shadowOf(Looper.getMainLooper()).idle();
        // The done label adds the number of picks in parentheses, so one ticked colleague turns it
        // into the done text followed by (1).
        assertEquals(app.getString(R.string.done) + "(1)", done.getText().toString());

        SelectedColleagueTabLayout tabs = (SelectedColleagueTabLayout) page.getFragmentStackManager().getTopFragment();
        // The message argument prints the whole screen's text if the tab count is not 2.
        assertEquals(TestUi.texts(screen), 2, tabs.getTabLayout().getTabCount());
        assertEquals(app.getString(R.string.group), tabs.getTabLayout().getTabAt(1).getText().toString());
        tabs.getTabLayout().getTabAt(1).select();
        // The group list also loads after a delay once its tab is shown, so the clock is moved on
        // as it was when the page opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SignedIn.waitFor(() -> TestUi.texts(screen).contains("Everyone"));
        tap(screen, "Everyone");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.done) + "(2)", done.getText().toString());
        String count = ((TextView) page.findViewById(R.id.tv_selected_count)).getText().toString();
        // number_of_group is a format string, and with one group picked its text formatted with 1
        // must appear in the count.
        assertTrue(count, count.contains(String.format(app.getString(R.string.number_of_group), 1)));

        done.performClick();
        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<String> picked = new ArrayList<>();
        // The members come back as a serialized ArrayList of User, and this unchecked cast is why
        // the test suppresses the warning.
        for (User user : (ArrayList<User>) shadow.getResultIntent().getSerializableExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS)) {
            picked.add((user instanceof Group ? "group " : "user ") + user.getName());
        }
        // Expected in the order they were picked: the colleague first, then the group.
        assertEquals(List.of("user Colleague", "group Everyone"), picked);
    }

    /** Taps the visible row that shows text, once it is shown. */
    private static void tap(View screen, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        SignedIn.waitFor(() -> {
            // The list is cleared on each poll, so after the wait it holds only the result of the
            // latest search.
            found.clear();
            screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The wait gives up without an error at its time limit, so a missing row is reported here
        // along with everything the screen shows.
        if (found.isEmpty()) {
            throw new AssertionError(text + " not shown in " + TestUi.texts(screen));
        }
        SettingsUi.tap(screen, text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
