/*
 * Opens single-folder browser pages outside the main screen and checks their navigation. The first
 * test builds a small tree in the store and fetches the top folder's info through the app's
 * request layer. It then asks the folder list service, looked up through ARouter, to open the
 * browser, and builds the activity from the intent recorded on the application. The second test
 * opens the no-permission browser for a folder built locally and checks its notice. setUp starts a
 * fresh server for each test, and tearDown stops it.
 */
package com.cybezo.file.folderlist.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.SignedIn;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.file.IFolderListService;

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

/** A folder browsed on its own, outside the main screen (from a bookmark, a search hit, a share link). */
@RunWith(RobolectricTestRunner.class)
public class SimpleFolderBrowserActivityTest {
    private CybezoServer server;
    /**
     * The started activities here are read from the application's shadow, not from an activity's.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browsesAFolderAndBackFromItsFirstPageCloses() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item projects = st.createFolder(me, 0, 0, "Projects");
        // Projects holds Sub, and Sub holds inner.txt, so going one level down has something to
        // show.
        st.putFile(me, st.createFolder(me, projects.id, 0, "Sub").id, 0, "inner.txt", "i".getBytes(StandardCharsets.UTF_8));
        // fetchSync waits for the server's reply, so the location handed to the service is built
        // from the server's view of Projects.
        FolderItem folder = NetEngine.request(FileFolderApi.getFolderInfo(projects.id)).fetchSync();
        ((IFolderListService) ARouter.getInstance().build("/folderlist/service/FolderListService").navigation())
                .gotoSimpleFolderBrowser(SignedIn.mainScreen(), new SpaceLocation(folder), "");
        // The service's launch is recorded on the application, so the intent is read there.
        Intent opened = shadowOf(app).getNextStartedActivity();
        SimpleFolderBrowserActivity browser = Robolectric.buildActivity(SimpleFolderBrowserActivity.class, opened).setup().get();
        SignedIn.tap(browser, "Sub");
        SignedIn.assertShows(browser, "inner.txt");
        // The first back pops Sub and leaves one page on the stack.
        SignedIn.back(browser);
        assertEquals(1, browser.getStackManager().getStackSize());
        // On the first page, back finishes the activity instead of popping.
        SignedIn.back(browser);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aFolderIMayNotSeeShowsTheNotice() throws Exception {
        SignedIn.signIn();
        // This folder is made locally and never stored; only its name and id travel in the
        // location.
        FolderItem folder = FolderItem.createRoot("Board minutes");
        folder.id = 9999;
        CybezoRedirector.openNoPermissionFolderBrowser(SignedIn.mainScreen(), new SpaceLocation(folder));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NoPermissionFolderBrowserActivity.class.getName(), opened.getComponent().getClassName());
        NoPermissionFolderBrowserActivity browser = Robolectric.buildActivity(NoPermissionFolderBrowserActivity.class, opened).setup().get();
        SignedIn.assertShows(browser, "Board minutes", app.getString(R.string.yout_have_no_permission_to_access_this_folder));
    }
}
