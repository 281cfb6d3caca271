/*
 * Signs in, has the colleague send a readme review back through the API, and has its owner edit it
 * from the page's "more" menu. The test renames the review and confirms, then checks on the server
 * that the name changed and that the last node has type 2.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.msg.MessageListFragmentV2Test;
import com.google.gson.JsonObject;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A review sent back to its owner is edited and submitted again from its page's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReviewEditActivityTest {
    private CybezoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReviewSentBackIsEditedAndResubmitted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        long id = Reviews.startOnReadme("First try", new ArrayList<>(), ReviewInitActivityTest.colleague());
        Store st = server.store();
        // The colleague submits action 3 with target_definition_id 1 and the comment "Again",
        // using the colleague's token rather than the signed-in user's.
        MessageListFragmentV2Test.as(Reviews.colleagueToken(st), "review/submit", "review_id=" + id + "&action=3&target_definition_id=1&comment=Again");
        ReviewInfoActivity page = Reviews.open(main, id);
        TestUi.waitFor(() -> Reviews.screen(page).contains(app.getString(R.string.more)));
        SignedIn.tap(page, app.getString(R.string.more));
        Reviews.choose(0);
        ReviewEditActivity edit = Reviews.next(ReviewEditActivity.class);
        // Waits until the edit page shows the review's file, so the form is loaded before the
        // title is set.
        TestUi.waitFor(() -> Reviews.screen(edit).contains("readme.txt"));
        ((EditText) edit.findViewById(R.id.et_title)).setText("Second try");
        edit.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(edit::isFinishing);

        assertEquals("Second try", st.process(id).name);
        List<JsonObject> nodes = st.process(id).nodes;
        // The resubmission adds a last node of type 2.
        assertEquals(2, nodes.get(nodes.size() - 1).get("type").getAsInt());
    }
}
