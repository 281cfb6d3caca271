/*
 * Builds a department Ops under the user's root department, with the user as member, a
 * sub-department and a folder with one file. The test taps Ops on the main screen, opens the
 * folder, goes back and opens the empty sub-department. After each tap it checks the fragment on
 * top and the texts shown.
 */
package com.cybezo.file.space;

import static org.junit.Assert.assertTrue;


import com.cybezo.MainActivity;
import com.cybezo.TestServer;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.UserInfo;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A department's space: its sub-departments and folders, opened from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DepartmentSpaceFragmentTest {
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
    public void browsesADepartmentSpace() throws Exception {
        long me = SignedIn.signIn();
        // The enterprise id and root department come from the cached user info, which is read
        // after signIn.
        UserInfo user = AppDataCache.getUserInfo();
        Store st = server.store();
        Store.Department ops = st.addDepartment(user.getEnterprise_id(), user.getRootDepartment().getId(), "Ops");
        st.addMember(ops.id, me);
        st.addDepartment(user.getEnterprise_id(), ops.id, "Ops East");
        // Passing ops.id as the third argument puts the folder in the department's space and not
        // the personal one.
        Store.Item docs = st.createFolder(me, 0, ops.id, "Runbooks");
        st.putFile(me, docs.id, ops.id, "deploy.txt", "go".getBytes(StandardCharsets.UTF_8));
        MainActivity main = SignedIn.mainScreen();
        SignedIn.tap(main, "Ops");
        assertTrue(SignedIn.top(main) instanceof DepartmentSpaceFragment);
        SignedIn.assertShows(main, "Ops East", "Runbooks");
        SignedIn.tap(main, "Runbooks");
        assertTrue(SignedIn.top(main) instanceof FolderDetailFragment);
        SignedIn.assertShows(main, "deploy.txt");
        SignedIn.back(main);
        SignedIn.tap(main, "Ops East");
        assertTrue(SignedIn.top(main) instanceof DepartmentSpaceFragment);
        // Ops East holds nothing, so its page shows the empty-folder text.
        SignedIn.assertShows(main, main.getString(com.cybezo.R.string.folder_file_empty));
        SignedIn.back(main);
        // Back from Ops East must return to Ops, where Runbooks is listed again.
        SignedIn.assertShows(main, "Runbooks");
    }
}
