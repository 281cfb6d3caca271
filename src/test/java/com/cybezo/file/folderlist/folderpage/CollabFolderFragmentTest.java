/*
 * Shares folders owned by other users with the signed-in user and browses them. The first test
 * adds a user to the signed-in user's own enterprise and shares a folder as viewer. It opens that
 * folder from the collaboration space, backs out twice, and checks the space lists it again. The
 * second test adds a separate enterprise and shares its user's folder as editor. It opens the
 * folder from that enterprise's entry on the main screen. The tall h1200dp screen qualifier
 * applies to both tests, and each gets a fresh server.
 */
package com.cybezo.file.folderlist.folderpage;

import static org.junit.Assert.assertTrue;


import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.file.SignedIn;
import com.cybezo.model.AppDataCache;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Folders others share: the collaboration space, and an external enterprise's shared folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CollabFolderFragmentTest {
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
    public void browsesTheFoldersSharedWithMe() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        // Bob joins the enterprise read from the app's cached user info, so this share stays
        // inside the signed-in user's enterprise.
        Store.User bob = st.addUser(AppDataCache.getUserInfo().getEnterprise_id(), "bob@example.com", "Bob", "pw");
        Store.Item shared = st.createFolder(bob.id, 0, 0, "Team plans");
        st.putFile(bob.id, shared.id, 0, "roadmap.txt", "q1".getBytes(StandardCharsets.UTF_8));
        st.share(shared.id, me, "viewer");
        MainActivity main = SignedIn.mainScreen();
        SignedIn.tap(main, main.getString(R.string.space_collab));
        assertTrue(SignedIn.top(main) instanceof CollabFolderFragment);
        SignedIn.tap(main, "Team plans");
        SignedIn.assertShows(main, "roadmap.txt");
        // The first back leaves the folder and the second leaves the collaboration space;
        // reopening the space must still list the share.
        SignedIn.back(main);
        SignedIn.back(main);
        SignedIn.tap(main, main.getString(R.string.space_collab));
        SignedIn.assertShows(main, "Team plans");
    }

    @Test
    public void browsesAnExternalEnterprisesFolders() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        // Alice belongs to a newly added enterprise named Acme, separate from the signed-in
        // user's.
        Store.User alice = st.addUser(st.addEnterprise("Acme", "acme", Store.now() + 3600).id, "alice@acme.example", "Alice", "pw");
        Store.Item plans = st.createFolder(alice.id, 0, 0, "Acme plans");
        st.putFile(alice.id, plans.id, 0, "budget.txt", "1".getBytes(StandardCharsets.UTF_8));
        st.share(plans.id, me, "editor");
        MainActivity main = SignedIn.mainScreen();
        // The main screen shows an entry named after the enterprise, and tapping it must open
        // CollabExternalFolderFragment.
        SignedIn.tap(main, "Acme");
        assertTrue(SignedIn.top(main) instanceof CollabExternalFolderFragment);
        SignedIn.tap(main, "Acme plans");
        SignedIn.assertShows(main, "budget.txt");
    }
}
