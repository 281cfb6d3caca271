/*
 * Makes the signed-in user follow their own file and has a colleague comment on it. The test then
 * opens the follow message from the messages tab and checks the feed page that the message leads
 * to. Along the way it checks that follow messages stay out of the unread count.
 */
package com.cybezo.msg.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.NetworkManager;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cybezo.msg.MessageListFragmentV2Test.as;

/** What happened to a followed file, opened from its follow message. */
@RunWith(RobolectricTestRunner.class)
public class FollowMessageListActivityTest {
    /**
     * Assigned inside the test rather than in a setup method; tearDown stops it.
     */
    private CybezoServer server;

    @After
    public void tearDown() {
        // Clears the session before the server stops, so the next test starts signed out.
        NetworkManager.clearSession(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void aFollowMessageListsTheItemsFeeds() throws Exception {
        // Signs in and starts the local server that the app talks to.
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Store st = server.store();
        long demo = AppDataCache.getUserInfo().getId();
        // A server-side token for the app's own user, used to send requests as that user.
        String own = st.signIn(demo).token;
        Store.Item shared = st.createFolder(demo, 0, 0, "Shared");
        Store.Item notes = st.putFile(demo, shared.id, 0, "notes.txt", "notes".getBytes(StandardCharsets.UTF_8));
        // Invites the next seeded user as an editor of Shared, so that user may comment on the
        // file inside it.
        as(own, "collab/invite", "folder_id=" + shared.id + "&invited_users=" + (demo + 1) + ":editor");
        // Follows the file by its typed id, file_ followed by the id, so activity on it produces
        // follow messages.
        as(own, "follow/add", "typed_id=file_" + notes.id);
        as(st.signIn(demo + 1).token, "comment/create", "item_id=" + notes.id + "&content=Looks+good"); // colleague@example.com

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        RecyclerView list = main.getTabLayoutManager().findFragment(MainActivity.TAB_MESSAGE).getView().findViewById(R.id.list);
        // Waits for the row that reports the colleague's comment.
        TestUi.waitFor(() -> TestUi.texts(list).contains("Colleague comment"));
        // follow messages stay out of the unread count: only the comment counts
        assertEquals(1, com.cybezo.msg.manager.MessageUnReadManager.getInstance().getUnreadCount());
        // Keeps the title of the last attached row whose texts mention the comment, and starts
        // from there to find the clickable ancestor.
        View v = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestUi.texts(list.getChildAt(i)).contains("Colleague comment")) {
                v = list.getChildAt(i).findViewById(R.id.title);
            }
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must have started the follow feed page for the file.
        Intent feeds = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowMessageListActivity.class.getName(), feeds.getComponent().getClassName());

        // Starts the feed page with the intent the tap produced.
        FollowMessageListActivity page = Robolectric.buildActivity(FollowMessageListActivity.class, feeds).setup().get();
        RecyclerView rows = page.findViewById(R.id.list);
        TestUi.waitFor(() -> rows.getChildCount() > 0);
        // One feed row: the single comment is the only activity on the file since the follow.
        assertEquals(1, rows.getChildCount());
        assertTrue(TestUi.texts(rows), TestUi.texts(rows).contains("Colleague"));
    }
}
