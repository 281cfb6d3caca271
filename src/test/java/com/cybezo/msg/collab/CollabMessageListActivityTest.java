/*
 * Has a user of a second enterprise invite the signed-in user to a folder, then follows the
 * invitation through the app. The path goes from the messages tab into the collaboration sub-list,
 * on to the invitation page, and ends with the accept button. The check at the end reads the
 * server to confirm the folder joined the user's collaboration space.
 */
package com.cybezo.msg.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.NetworkManager;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The invitations under a collaboration message, from a partner company's user; accepting one opens its folder. */
@RunWith(RobolectricTestRunner.class)
public class CollabMessageListActivityTest {
    /**
     * A fresh server per test, started and signed in by setUp and stopped by tearDown.
     */
    private CybezoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the app's session before the server stops, so no signed-in state leaks into the
        // next test.
        NetworkManager.clearSession(app);
        server.stop();
    }

    /** Taps a message row where a finger would: on its title. */
    private static void tap(View row) {
        View v = row.findViewById(R.id.title);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptsAnInvitationFromTheSubList() throws Exception {
        Store st = server.store();
        long demo = AppDataCache.getUserInfo().getId();
        // A second enterprise whose expiry lies 3600 past Store.now(), so it is still active for
        // the whole test.
        Store.Enterprise partner = st.addEnterprise("Partner", "partner", Store.now() + 3600);
        Store.User outsider = st.addUser(partner.id, "pat@partner.example", "Pat", "pw");
        Store.Item folder = st.createFolder(outsider.id, 0, 0, "Partner Files");
        // Reuses the request helper from the messages test to send the invite as the outsider,
        // with "Welcome" as its message.
        com.cybezo.msg.MessageListFragmentV2Test.as(st.signIn(outsider.id).token, "collab/invite",
                "folder_id=" + folder.id + "&invited_users=" + demo + ":editor&invitation_message=Welcome");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        // The message fragment's list, found by the fragment's tag and the list's view id.
        RecyclerView list = main.getTabLayoutManager().findFragment(MainActivity.TAB_MESSAGE).getView().findViewById(R.id.list);
        TestUi.waitFor(() -> TestUi.texts(list).contains("Partner Files"));
        // With this data, the third attached row is the collaboration message; tapping it starts
        // the sub-list activity.
        tap(list.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        Intent subList = shadowOf(main).getNextStartedActivity();

        // Starts the sub-list with the exact intent the tap produced, so it gets the extras the
        // message row passed.
        CollabMessageListActivity page = Robolectric.buildActivity(CollabMessageListActivity.class, subList).setup().get();
        RecyclerView children = page.findViewById(R.id.list);
        TestUi.waitFor(() -> TestUi.texts(children).contains("Welcome"));
        // A row holds the folder name and the inviter's name as well as the invitation text.
        assertTrue(TestUi.texts(children), TestUi.texts(children).contains("Partner Files") && TestUi.texts(children).contains("Pat"));
        // dated when it was sent
        assertTrue(TestUi.texts(children), TestUi.texts(children).contains(app.getString(R.string.today)));
        // The first row of the sub-list is the invitation, and tapping it starts the invitation
        // page.
        tap(children.getChildAt(0));
        Intent invitation = shadowOf(page).getNextStartedActivity();

        CollabInfoActivity info = Robolectric.buildActivity(CollabInfoActivity.class, invitation).setup().get();
        // A pending invitation shows the accept label on its confirm button.
        assertEquals(info.getString(R.string.accept), ((TextView) info.findViewById(R.id.tv_confirm)).getText().toString());
        info.findViewById(R.id.fl_confirm).performClick();
        // Accepting is a network call; the page finishes only after the server has answered.
        TestUi.waitFor(info::isFinishing);
        Intent opened = shadowOf(info).getNextStartedActivity();
        // After accepting, the page opens MainActivity to show the folder.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // the folder is now in the user's collaboration space
        assertTrue(com.cybezo.msg.MessageListFragmentV2Test.as(st.signIn(demo).token, "folder/file_list_for_collabs", "")
                .toString().contains("Partner Files"));
    }
}
