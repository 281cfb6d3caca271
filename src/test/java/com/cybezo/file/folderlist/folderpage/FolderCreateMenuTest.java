/*
 * Creates a folder and an online document from a folder page's plus menu and checks each both on
 * screen and on the test server. A fresh server is started before each test and stopped after it.
 * openFolder signs in, adds a folder on the server and opens it, and sets the main screen that
 * create and both tests then use. create then drives the menu, the create page and its result back
 * to that screen, in that order.
 */
package com.cybezo.file.folderlist.folderpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.file.SignedIn;
import com.cybezo.file.creatfolder.CreateNewFolderActivity;
import com.cybezo.io.TransferUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A folder page's plus ("little plus"): a folder and an online document created in the folder shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FolderCreateMenuTest {
    /**
     * The test server, started anew for each test and read by the tests to set up data and check
     * the outcome.
     */
    private CybezoServer server;
    /**
     * Set by openFolder; create and both tests need it, so openFolder must run first in each test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in from the app's start and opens a new folder of that name in the personal space. */
    private Store.Item openFolder(String name) throws Exception {
        Intent next = TestSession.signedIn();
        // Reads the user id from the app's cache after the sign-in above, and creates the folder
        // before the activity is built, so the folder exists when the screen first loads.
        Store.Item folder = server.store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, name);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Opens the personal space first, because the new folder's row is only found in that list.
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, name);
        return folder;
    }

    /** Taps the folder page's plus and the menu's entry, names the item on the create page and creates it. */
    private void create(int entry, String name) throws InterruptedException {
        // The plus is found through the action's id inside the top fragment's view, which is the
        // folder page opened by openFolder.
        SignedIn.top(main).getView().findViewById(Action.add.getId()).performClick();
        // The menu entry is matched by the string resource passed in, so one helper covers the
        // folder entry and the online document entry.
        SignedIn.tap(main, main.getString(entry));
        // The create page is not started by Robolectric on its own; TransferUi.next builds it from
        // the activity the main screen started.
        CreateNewFolderActivity page = TransferUi.next(main, CreateNewFolderActivity.class);
        ((EditText) page.findViewById(R.id.fileNameInput)).setText(name);
        // The create button is searched inside the create page's own window, not the main
        // screen's.
        SignedIn.tap(page.getWindow().getDecorView(), page.getString(R.string.new_create));
        // Creating goes through the server, so the page finishes some time after the tap.
        SignedIn.waitFor(page::isFinishing);
        // The failure message is built from the page's texts, so a page that stays open shows what
        // it displayed, such as an error.
        assertTrue(TestUi.texts(page.getWindow().getDecorView()), page.isFinishing());
        // Hands the finished page's result back to the main screen before the tests check its
        // list.
        TransferUi.returnResult(main, page);
    }

    @Test
    public void aFolderIsCreatedInTheFolderShown() throws Exception {
        Store.Item docs = openFolder("Docs");
        create(R.string.create_folder, "Minutes");

        // The new folder must show in the list of the folder still open, not only exist on the
        // server.
        SignedIn.assertShows(main, "Minutes");
        // Asks the server for the items of Docs itself, so the folder is proven to be created in
        // the folder shown and not elsewhere.
        assertTrue(NetEngine.request(FileFolderApi.getFolderItems(docs.id, null, -1, -1)).fetchSync().getItems().stream()
                .anyMatch(item -> item.isFolder() && "Minutes".equals(item.name)));
    }

    @Test
    public void anOnlineDocumentIsCreatedInTheFolderShownWhenTheEnterpriseAllowsOnlineEditing() throws Exception {
        // Set before openFolder builds the screen; the test expects the online document entry to
        // be offered only with this setting on.
        server.store().enterpriseByDomain("demo").collabEditEnabled = true;
        Store.Item docs = openFolder("Docs");
        // Named "Plan" on the create page; the checks below expect the list and the server to hold
        // "Plan.docx".
        create(R.string.coedit_doc, "Plan");

        SignedIn.assertShows(main, "Plan.docx");
        FileItem created = TransferUi.serverFile(docs.id, "Plan.docx");
        assertNotNull(created);
        // A freshly created document has no content, so its size on the server is 0.
        assertEquals(0, created.size);
    }
}
