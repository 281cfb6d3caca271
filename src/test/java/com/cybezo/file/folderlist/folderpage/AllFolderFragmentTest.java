/*
 * Runs the personal space's folder list against a fresh test server for each test. Each test seeds
 * the store directly, then drives MainActivity through SignedIn's tap, back and assert helpers.
 * The tests check which fragment is on top while browsing down and back, and the order for each
 * sort choice, including after the folder is reopened. They also cover multi-select started by a
 * long press, that all 60 files of a large folder reach the adapter, and the notice and return for
 * a folder removed on the server. listed reads the top fragment's view and sortBy drives it.
 */
package com.cybezo.file.folderlist.folderpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A folder's list: browsing the personal space down and back up, the empty page, sorting, multi-select, paging, a folder deleted meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class AllFolderFragmentTest {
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
    public void browsesThePersonalSpaceDownAndBackUp() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        // Empty has nothing inside, so opening it at the end must show the no-file text.
        st.createFolder(me, 0, 0, "Empty");
        Store.Item projects = st.createFolder(me, 0, 0, "Projects");
        st.putFile(me, projects.id, 0, "plan.txt", "p".getBytes(StandardCharsets.UTF_8));
        // Projects holds plan.txt and Sub, and Sub holds inner.txt, giving three levels to walk.
        st.putFile(me, st.createFolder(me, projects.id, 0, "Sub").id, 0, "inner.txt", "i".getBytes(StandardCharsets.UTF_8));
        MainActivity main = SignedIn.mainScreen();
        SignedIn.tap(main, main.getString(R.string.space_personal));
        // The personal space's root is a PersonalFolderFragment; deeper folders open as
        // FolderDetailFragment.
        assertTrue(SignedIn.top(main) instanceof PersonalFolderFragment);
        SignedIn.tap(main, "Projects");
        SignedIn.tap(main, "Sub");
        assertTrue(SignedIn.top(main) instanceof FolderDetailFragment);
        SignedIn.assertShows(main, "inner.txt");

        // Each back pops one level: from Sub to Projects, where plan.txt shows, then to the root.
        SignedIn.back(main);
        SignedIn.assertShows(main, "plan.txt");
        SignedIn.back(main);
        assertTrue(SignedIn.top(main) instanceof PersonalFolderFragment);
        SignedIn.tap(main, "Empty");
        SignedIn.assertShows(main, main.getString(R.string.no_file));
    }

    /** The names on the page on top, in their order on screen. */
    private static String listed(MainActivity main) {
        // Any run of newlines becomes one space, so "a folder\nFile9.txt\n" reads "a folder
        // File9.txt ", the form the order regexes match.
        return TestUi.texts(SignedIn.top(main).getView()).replaceAll("\\n+", " ");
    }

    private static void sortBy(MainActivity main, int choice) throws InterruptedException {
        // The sort control is found as the second child of the search field's parent, so this
        // depends on that layout order.
        View search = SignedIn.top(main).getView().findViewById(R.id.frame_search_input);
        ((ViewGroup) search.getParent()).getChildAt(1).performClick();
        SignedIn.tap(main, main.getString(choice));
    }

    @Test
    public void sortsByNameAndSizeBothWaysAndKeepsTheChoice() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item docs = st.createFolder(me, 0, 0, "Docs");
        // Sizes 3, 1 and 2 bytes and mixed-case names make name order and size order differ; "a
        // folder" must come first in every order.
        st.createFolder(me, docs.id, 0, "a folder");
        st.putFile(me, docs.id, 0, "file10.txt", new byte[3]);
        st.putFile(me, docs.id, 0, "File9.txt", new byte[1]);
        st.putFile(me, docs.id, 0, "gamma.txt", new byte[2]);
        MainActivity main = SignedIn.mainScreen();
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Docs");
        SignedIn.assertShows(main, "gamma.txt");

        sortBy(main, R.string.file_sort_by_name_desc);
        // The expected orders require case to be ignored and 9 to sort before 10: descending gives
        // gamma, file10, File9.
        assertTrue(listed(main), listed(main).matches(".*a folder .*gamma.txt .*file10.txt .*File9.txt .*"));
        sortBy(main, R.string.file_sort_by_name_asc);
        assertTrue(listed(main), listed(main).matches(".*a folder .*File9.txt .*file10.txt .*gamma.txt .*"));
        sortBy(main, R.string.file_sort_by_size_desc);
        // By size, descending is file10 (3 bytes), gamma (2), File9 (1).
        assertTrue(listed(main), listed(main).matches(".*a folder .*file10.txt .*gamma.txt .*File9.txt .*"));
        sortBy(main, R.string.file_sort_by_size_asc);
        assertTrue(listed(main), listed(main).matches(".*a folder .*File9.txt .*gamma.txt .*file10.txt .*"));

        // After leaving and reopening Docs, the last choice, size ascending, must still apply.
        SignedIn.back(main);
        SignedIn.tap(main, "Docs");
        SignedIn.assertShows(main, "gamma.txt");
        assertTrue(listed(main), listed(main).matches(".*a folder .*File9.txt .*gamma.txt .*file10.txt .*"));
    }

    @Test
    public void longPressStartsMultiSelectWithTheBatchMenu() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item docs = st.createFolder(me, 0, 0, "Docs");
        st.putFile(me, docs.id, 0, "a.txt", new byte[1]);
        st.putFile(me, docs.id, 0, "b.txt", new byte[1]);
        MainActivity main = SignedIn.mainScreen();
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Docs");
        SignedIn.assertShows(main, "a.txt");
        View row = SignedIn.find(main.getWindow().getDecorView(), "a.txt");
        // The tap target is the name's text view; climbing parents reaches the long-clickable row.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        SignedIn.assertShows(main, main.getString(R.string.select_items), main.getString(R.string.move),
                main.getString(R.string.copy), main.getString(R.string.delete), main.getString(R.string.select_all_1));
        MultiSelectPresenter<BaseItem> select = ((FolderDetailFragment) SignedIn.top(main)).getSelectManager();
        // The long-pressed row counts as the first selected item.
        assertEquals(1, select.getSelected().size());

        // Select all takes both files, so the count becomes 2.
        SignedIn.tap(main, main.getString(R.string.select_all_1));
        assertEquals(2, select.getSelected().size());
        SignedIn.tap(main, main.getString(R.string.more));
        SignedIn.assertShows(main, main.getString(R.string.downloaded_files_tolocal));
        // A single back ends multi-select, and the batch bar's delete label is gone.
        SignedIn.back(main);
        assertFalse(select.isSelectMode());
        assertNull(SignedIn.find(main.getWindow().getDecorView(), main.getString(R.string.delete)));
    }

    @Test
    public void aFolderLoadsBeyondItsFirstPage() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item big = st.createFolder(me, 0, 0, "Big");
        // Sixty files are seeded in Big.
        for (int i = 0; i < 60; i++) {
            st.putFile(me, big.id, 0, "f" + i + ".txt", new byte[1]);
        }
        MainActivity main = SignedIn.mainScreen();
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Big");
        // The file list is the fragment under the "files" tab of the folder detail page.
        AllFolderFragment list = (AllFolderFragment) ((FolderDetailFragment) SignedIn.top(main)).getTabLayoutManager().findFragment("files");
        // Only BaseItem entries are counted, so any other rows the adapter holds do not affect the
        // total of 60.
        SignedIn.waitFor(() -> list.getAdapter().getItems().stream().filter(BaseItem.class::isInstance).count() == 60);
        assertEquals(60, list.getAdapter().getItems().stream().filter(BaseItem.class::isInstance).count());
    }

    @Test
    public void aFolderDeletedMeanwhileTellsSoAndGoesBack() throws Exception {
        long me = SignedIn.signIn();
        Store.Item gone = server.store().createFolder(me, 0, 0, "Gone");
        MainActivity main = SignedIn.mainScreen();
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.assertShows(main, "Gone");
        // Delete, then purge from the trash, through the app's own requests while the list still
        // shows Gone, so the entry is stale when tapped.
        NetEngine.request(FileFolderApi.deleteItems(new String[]{"folder_" + gone.id})).fetchSync();
        NetEngine.request(FileFolderApi.deleteFromTrash(Collections.singletonList("folder_" + gone.id))).fetchSync();
        SignedIn.tap(main, "Gone");
        // Opening the removed folder brings up a dialog tagged access_failed_dialog.
        SignedIn.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("access_failed_dialog") != null);
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("access_failed_dialog");
        // Acknowledging the notice must return to the personal space's root page.
        SignedIn.tap(notice.getView(), main.getString(R.string.know));
        assertTrue(SignedIn.top(main) instanceof PersonalFolderFragment);
    }
}
