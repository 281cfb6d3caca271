/*
 * Drives the messages tab of MainActivity under Robolectric against a local server, after setUp
 * has had a colleague invite the user, share a file with them and comment on the user's shared
 * file. Helpers open the tab and wait for its list, tap views by their text, fire the
 * pull-to-refresh listener and read the unread count back from the server. The tests then check
 * the list filter, the refresh, the swipe buttons, where each row leads and the tab badge. The
 * static as helper, which sends a request the way another device would, is also used by other test
 * classes.
 */
package com.cybezo.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.NetworkManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages tab of a signed-in user whose colleague shared, invited and commented. */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentV2Test {
    /**
     * Started and signed in for each test by TestSession.signIn, and stopped in tearDown.
     */
    private CybezoServer server;
    private Application app;
    /**
     * The id of the signed-in app user, the receiver of every message that setUp creates.
     */
    private long demo;
    /**
     * The colleague's auth token, so tests can add more activity on the colleague's behalf.
     */
    private String colleague;
    /**
     * The file that the colleague comments on; listsFiltersAndRefreshes comments on it again
     * later.
     */
    private Store.Item notes;

    /** A request to the server as the user of token, as another device would send it. */
    public static JsonObject as(String token, String path, String form) throws Exception {
        // Posts a url-encoded form with the token in the Auth-Token header and parses the reply
        // body as a JSON object; reading the input stream sends the request.
        HttpURLConnection c = (HttpURLConnection) new URL("https://v2.service.example/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Auth-Token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        Store st = server.store();
        // The app's cached account info gives the id of the user the session signed in.
        demo = AppDataCache.getUserInfo().getId();
        long colleagueId = demo + 1; // seeded right after demo@example.com
        // A fresh server-side token for the colleague, independent of the app's own session.
        colleague = st.signIn(colleagueId).token;
        Store.Item plans = st.createFolder(colleagueId, 0, 0, "Plans");
        Store.Item plan = st.putFile(colleagueId, plans.id, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        // The invite to Plans carries the text "Join us", which tests use to find its message row.
        as(colleague, "collab/invite", "folder_id=" + plans.id + "&invited_users=" + demo + ":editor&invitation_message=Join+us");
        // Shares the file by its typed id, file_ followed by the id, with the description "For
        // you" that marks the share message's row.
        as(colleague, "share_link/create", "item_typed_id=file_" + plan.id + "&invited_user_ids=" + demo + "&description=For+you");
        Store.Item shared = st.createFolder(demo, 0, 0, "Shared");
        notes = st.putFile(demo, shared.id, 0, "notes.txt", "notes".getBytes(StandardCharsets.UTF_8));
        // Invites the colleague to the user's own Shared folder, which lets the colleague comment
        // on notes.txt.
        as(st.signIn(demo).token, "collab/invite", "folder_id=" + shared.id + "&invited_users=" + colleagueId + ":editor");
        // This comment, "Looks good", is the user's third unread message, after the invite and the
        // share.
        as(colleague, "comment/create", "item_id=" + notes.id + "&content=Looks+good");
    }

    @After
    public void tearDown() {
        // Clears the app's stored session before the server goes away, so the next test starts
        // signed out.
        NetworkManager.clearSession(app);
        server.stop();
    }

    private MainActivity messagesTab() throws Exception {
        // Builds MainActivity from the intent the application was last asked to start, then runs
        // its lifecycle up to resumed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Tab 1 is the messages tab; a click on its custom view selects it as a user tap would.
        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is ready once its adapter holds five items, the count that this setup's data
        // produces.
        TestUi.waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 5);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        // Looks up the fragment of the selected tab by its tag and reads its recyclerView field
        // directly.
        MessageListFragmentV2 page = (MessageListFragmentV2) main.getTabLayoutManager().findFragment(main.getTabLayoutManager().getSelectedTabInfo().tag);
        return page.recyclerView;
    }

    /**
     * Searches the view tree depth first for a shown TextView whose text equals text, then climbs
     * to the nearest ancestor that has a click listener and clicks it. Returns false when no shown
     * view matches.
     */
    private static boolean tapText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            View v = root;
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What a pull on the list does: the layout tells its refresh listener. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is held only in a private field, so reflection reads it; calling
        // onRefresh bypasses the gesture and leaves the spinner state untouched.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void listsFiltersAndRefreshes() throws Exception {
        MainActivity main = messagesTab();
        String rows = TestUi.texts(list(main));
        assertTrue(rows, rows.contains("Plans") && rows.contains("plan.txt") && rows.contains("Looks good"));

        // the filter menu opens by itself over a first list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Chooses the comment filter from the open menu; tapText returns false if the entry isn't
        // shown.
        assertTrue(tapText(main.getWindow().getDecorView(), main.getString(R.string.menu_comment_message)));
        // With the comment filter on, the adapter shrinks from five items to three.
        TestUi.waitFor(() -> list(main).getAdapter().getItemCount() == 3);
        rows = TestUi.texts(list(main));
        assertTrue(rows, rows.contains("Looks good") && !rows.contains("Plans"));

        // A second comment sent after the list has loaded reaches the screen only through a
        // refresh.
        as(colleague, "comment/create", "item_id=" + notes.id + "&content=Second+thought");
        MessageListFragmentV2 page = (MessageListFragmentV2) main.getTabLayoutManager().findFragment(main.getTabLayoutManager().getSelectedTabInfo().tag);
        pull(page.refreshLayout);
        TestUi.waitFor(() -> TestUi.texts(list(main)).contains("Second thought"));
        assertTrue(TestUi.texts(list(main)).contains("Second thought"));
        // the menu opened by itself once: the list shown again doesn't open it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(SignedIn.find(main.getWindow().getDecorView(), main.getString(R.string.menu_share_message)));
    }

    /** The row whose texts hold text. */
    private static View row(MainActivity main, String text) {
        // Looks only at attached children, so the wanted row must be laid out on screen.
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestUi.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + TestUi.texts(list));
    }

    private int serverUnread() throws Exception {
        // Asks the server directly with a fresh token, so the count does not depend on what the
        // app has cached.
        return as(server.store().signIn(demo).token, "message/get_list", "").get("unread_count").getAsInt();
    }

    @Test
    public void swipeMenuMarksReadAndDeletes() throws Exception {
        MainActivity main = messagesTab();
        // Three unread messages: the invite, the share and the comment.
        assertEquals(3, serverUnread());
        // The mark-as-read button in the row's swipe menu; once the server has the change, the row
        // hides its unread count.
        row(main, "Looks good").findViewById(R.id.btn_mark_as_read).performClick();
        TestUi.waitFor(() -> !row(main, "Looks good").findViewById(R.id.unread_count_text).isShown());
        assertEquals(2, serverUnread());

        // Deleting the still-unread invite drops the adapter from five to four items, the unread
        // count from 2 to 1, and the server's list to two messages.
        row(main, "Join us").findViewById(R.id.btn_delete).performClick();
        TestUi.waitFor(() -> list(main).getAdapter().getItemCount() == 4);
        assertFalse(TestUi.texts(list(main)).contains("Join us"));
        assertEquals(1, serverUnread());
        assertEquals(2, as(server.store().signIn(demo).token, "message/get_list", "").getAsJsonArray("messages").size());
    }

    @Test
    public void aTapOpensTheMessagesPage() throws Exception {
        MainActivity main = messagesTab();
        // Each pair is a row's text and the class name of the activity a tap on that row must
        // start.
        String[][] pages = {{"Looks good", "com.cybezo.file.comments.file.FileCommentListActivity"},
                {"Join us", "com.cybezo.msg.collab.CollabMessageListActivity"},
                {"For you", "com.cybezo.process.share.ReceiverShareInfoActivity"}};
        for (String[] page : pages) {
            // the row shows the server's unread state before it is tapped
            TestUi.waitFor(() -> row(main, page[0]).findViewById(R.id.unread_count_text).isShown());
            // Taps the row's own title text, the spot a finger would hit.
            tapText(row(main, page[0]), ((TextView) row(main, page[0]).findViewById(R.id.title)).getText().toString());
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off the queue, so each loop pass checks only
            // the activity its own tap started.
            assertEquals(page[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // opening a message reads it
        TestUi.waitFor(() -> { try { return serverUnread() == 0; } catch (Exception e) { throw new AssertionError(e); } });
        assertEquals(0, serverUnread());
    }

    @Test
    public void theTabBadgeCountsUnreadMessages() throws Exception {
        // The activity stays on its default tab, so the badge must be filled without the message
        // list ever being shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The badge belongs to the messages tab's custom view, tab 1.
        TextView badge = main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().findViewById(R.id.main_tab_badge);
        // the me tab reads the count with the account
        main.getTabLayoutManager().getTabLayout().getTabAt(3).getCustomView().performClick();
        // Waits until the badge is visible and shows 3, the server's unread count from setUp.
        TestUi.waitFor(() -> "3".contentEquals(badge.getText()) && badge.isShown());
        assertEquals("3", badge.getText().toString());

        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        TestUi.waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 5);
        // Marking one message read in the list lowers the badge from 3 to 2.
        row(main, "Looks good").findViewById(R.id.btn_mark_as_read).performClick();
        TestUi.waitFor(() -> "2".contentEquals(badge.getText()));
        assertEquals("2", badge.getText().toString());
    }
}
