/*
 * Opens message search from the first row of the messages list, after a colleague has invited the
 * user to a folder and shared a file with them. It then types queries into the search page. A
 * query matching the folder shows its invitation but not the shared file; a blank query shows no
 * results.
 */
package com.cybezo.msg.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.SearchActivity;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.msg.MessageListFragmentV2Test;
import com.cybezo.net.NetworkManager;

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

/** Searching the messages from the message list's search row. */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchFragmentTest {
    /**
     * Started and signed in by setUp for each test and stopped by tearDown.
     */
    private CybezoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Signs in and starts the local server for this test.
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the app session before the server stops, so the next test starts signed out.
        NetworkManager.clearSession(app);
        server.stop();
    }

    @Test
    public void findsMessagesAndAnEmptyQuerySearchesNothing() throws Exception {
        Store st = server.store();
        long demo = AppDataCache.getUserInfo().getId();
        String colleague = st.signIn(demo + 1).token; // colleague@example.com, seeded right after demo
        Store.Item plans = st.createFolder(demo + 1, 0, 0, "Plans");
        Store.Item plan = st.putFile(demo + 1, plans.id, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        // Produces the invitation message for the Plans folder, with the text "Join us".
        MessageListFragmentV2Test.as(colleague, "collab/invite", "folder_id=" + plans.id + "&invited_users=" + demo + ":editor&invitation_message=Join+us");
        // Produces a share message for plan.txt with no description.
        MessageListFragmentV2Test.as(colleague, "share_link/create", "item_typed_id=file_" + plan.id + "&invited_user_ids=" + demo);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        RecyclerView list = main.getTabLayoutManager().findFragment(MainActivity.TAB_MESSAGE).getView().findViewById(R.id.list);
        // The invite's row naming the folder means the list has loaded.
        TestUi.waitFor(() -> TestUi.texts(list).contains("Plans"));
        // The first child is the search row; the loop descends through first children until it
        // reaches a view that takes clicks.
        View searchRow = list.getChildAt(0);
        while (!searchRow.hasOnClickListeners()) {
            searchRow = ((android.view.ViewGroup) searchRow).getChildAt(0);
        }
        searchRow.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The search page is told by the intent's action to search messages.
        assertEquals(SearchActivity.ACTION_MESSAGE, intent.getAction());

        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText query = page.findViewById(R.id.searchContent);
        // "plans" matches the folder named Plans but is not part of "plan.txt", so only the
        // invite's result appears.
        query.setText("plans");
        TestUi.waitFor(() -> TestUi.texts(page.getWindow().getDecorView()).contains("Join us"));
        String shown = TestUi.texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Plans") && !shown.contains("plan.txt"));

        // A query of only a space counts as empty, and no search runs for it.
        query.setText(" ");
        // Only idles once: there is nothing to wait for, and the invite must simply be gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestUi.texts(page.getWindow().getDecorView()).contains("Join us"));
    }
}
