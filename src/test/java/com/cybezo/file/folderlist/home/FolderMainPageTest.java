/*
 * Drives the files tab's home: the space entries with their counts, departments and external
 * enterprises, the trash and downloads entries, the title's drop-down, the team files entry of a
 * share client and a pull to refresh. Each test starts its own server in setUp and stops it in
 * tearDown. Data is put in the server's store before the main screen is opened, so the home's
 * first load already reflects it. Fragment types on top of the main screen show where a tap has
 * led.
 */
package com.cybezo.file.folderlist.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderlist.folderpage.CollabFolderFragment;
import com.cybezo.file.folderlist.folderpage.QiyuFolderFragment;
import com.cybezo.file.folderlist.offline.OfflineFileListFragmentV2;
import com.cybezo.file.folderlist.trash.TrashFragment;
import com.cybezo.file.space.DepartmentSpaceFragment;
import com.cybezo.widget.view.CustomRefreshLayout;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** The files tab's home: the spaces with their counts, departments, external collaborators, the other entries, the title's drop-down. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FolderMainPageTest {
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
    public void homeShowsTheSpacesWithCountsDepartmentsExternalsAndOpensTrashAndDownloads() throws Exception {
        // Signs in and keeps the user's id, the one Alice's folder is shared with below.
        long me = SignedIn.signIn();
        Store st = server.store();
        // A second enterprise, whose third argument is one hour (3600) after the store's current
        // time.
        Store.Enterprise acme = st.addEnterprise("Acme", "acme", Store.now() + 3600);
        Store.User alice = st.addUser(acme.id, "alice@acme.example", "Alice", "pw");
        // Alice, of the other enterprise, shares her folder with the signed-in user as editor; the
        // home is expected to list "Acme" because of it.
        st.share(st.createFolder(alice.id, 0, 0, "Plans").id, me, "editor");
        MainActivity main = SignedIn.mainScreen();
        // Both count texts are formatted with 1; "Sales" is not created in this test and comes
        // from the server's own data.
        SignedIn.assertShows(main, main.getString(R.string.folder_file_counts, 1), main.getString(R.string.folder_counts, 1),
                "Sales", "Acme", main.getString(R.string.menu_downloaded_files));

        SignedIn.tap(main, main.getString(R.string.menu_trash));
        assertTrue(SignedIn.top(main) instanceof TrashFragment);
        // Returns to the home, since the downloads entry is tapped from there and not from the
        // trash page.
        SignedIn.back(main);
        SignedIn.tap(main, main.getString(R.string.menu_downloaded_files));
        assertTrue(SignedIn.top(main) instanceof OfflineFileListFragmentV2);
    }

    /** The drop-down: the layer laid over the screen's content, the last one. */
    private static View dropDown(MainActivity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void theTitleDropDownGoesToASpace() throws Exception {
        SignedIn.signIn();
        MainActivity main = SignedIn.mainScreen();
        // Waits for the home's list before the title is tapped, so the drop-down is built from
        // loaded spaces.
        SignedIn.assertShows(main, "Sales");
        SignedIn.tap(main, main.getString(R.string.File));
        // Searching inside the drop-down only keeps the tap off the same text on the home
        // underneath, which matters most for "Sales" below.
        SignedIn.tap(dropDown(main), main.getString(R.string.space_collab));
        assertTrue(SignedIn.top(main) instanceof CollabFolderFragment);
        SignedIn.back(main);
        // The drop-down is opened again, because choosing a space above closed it.
        SignedIn.tap(main, main.getString(R.string.File));
        SignedIn.tap(dropDown(main), "Sales");
        assertTrue(SignedIn.top(main) instanceof DepartmentSpaceFragment);
    }

    @Test
    public void aShareClientGetsItsTeamFilesEntry() throws Exception {
        Store st = server.store();
        Store.Enterprise team = st.addEnterprise("Team Co", "team", Store.now() + 3600);
        // Marks the new enterprise as a share client before sign-in; the home is expected to show
        // the team files entry only for such an enterprise.
        team.qiyuShareClient = true;
        Store.User bob = st.addUser(team.id, "bob@team.example", "Bob", "pw");
        st.createFolder(bob.id, 0, 0, "Shared work");
        // The server's next sign-in becomes Bob, so SignedIn.signIn below enters as him and sees
        // his folder.
        st.setSignInUser(bob.id);
        SignedIn.signIn();
        MainActivity main = SignedIn.mainScreen();
        SignedIn.assertShows(main, main.getString(R.string.my_team_files));
        // The team entry is labelled with the enterprise's name and opens a folder page listing
        // Bob's folder.
        SignedIn.tap(main, "Team Co");
        assertTrue(SignedIn.top(main) instanceof QiyuFolderFragment);
        SignedIn.assertShows(main, "Shared work");
    }

    @Test
    public void aPullToRefreshOfTheHomeEndsItsSpinner() throws Exception {
        SignedIn.signIn();
        MainActivity main = SignedIn.mainScreen();
        // The home must have loaded, or the refresh layout may still be busy with its first load.
        SignedIn.assertShows(main, "Sales");
        CustomRefreshLayout refresh = SignedIn.top(main).getView().findViewById(R.id.refresh_layout);
        // One base time for the whole gesture; each event's time is added to it, so the drag reads
        // as one move over 1000 ms.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10, near the top, where the list cannot scroll further up.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Eighteen moves, from y 50 to 900 in steps of 50, each at t plus its y in ms, drag the
        // list 890 pixels down.
        for (int y = 50; y <= 900; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The finger lifts at y 900 at t + 1000, past the last move, which is what starts the
        // refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(refresh.isRefreshing());
        // Robolectric draws no frames: the spinner's animation ends as its last frame would, and the layout calls its listener
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Only children with a running animation are ended; for the others there is nothing to
        // finish.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getAnimation() != null) {
                end.invoke(refresh.getChildAt(i));
            }
        }
        // Waits because the refresh ends only after the home's reload returns from the server.
        SignedIn.waitFor(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
    }
}
