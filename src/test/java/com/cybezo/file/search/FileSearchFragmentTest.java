/*
 * setUp starts a server with three items matching "plan": a file in Projects, a file at the root
 * and a folder "Plans archive", which holds old.txt. It then opens the main screen. The search
 * helper taps the search row of the current page, builds the SearchActivity that the tap started
 * and types the query. The tests check the hits for the whole space and for the current folder
 * only, opening a folder hit, the loading page going away, and clearing the results on a blank
 * query.
 */
package com.cybezo.file.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.SearchActivity;
import com.cybezo.TestServer;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderlist.browser.SimpleFolderBrowserActivity;
import com.cybezo.widget.view.PageContainer;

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
import org.robolectric.annotation.Config;

/** Searching files and folders: everywhere from the home page, in the current folder from a folder page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FileSearchFragmentTest {
    private CybezoServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item projects = st.createFolder(me, 0, 0, "Projects");
        st.putFile(me, projects.id, 0, "plan.txt", "p".getBytes(StandardCharsets.UTF_8));
        st.putFile(me, 0, 0, "planning.txt", "q".getBytes(StandardCharsets.UTF_8));
        // old.txt does not match "plan", so it is seen only after opening its folder.
        st.putFile(me, st.createFolder(me, 0, 0, "Plans archive").id, 0, "old.txt", "o".getBytes(StandardCharsets.UTF_8));
        main = SignedIn.mainScreen();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the search row of the page on top and types the query into the search page that opens. */
    private SearchActivity search(String query) throws Exception {
        SignedIn.tap(main, main.getString(R.string.search_files));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page must be opened for files and folders, as named by ACTION_FILE_FOLDER.
        assertEquals(SearchActivity.ACTION_FILE_FOLDER, opened.getAction());
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        ((EditText) page.findViewById(R.id.searchContent)).setText(query);
        return page;
    }

    @Test
    public void searchesEverywhereAndOpensAFolderInTheBrowser() throws Exception {
        SearchActivity page = search("plan");
        // The folder "Plans archive" is expected among the hits for "plan" as well as both files.
        SignedIn.assertShows(page, "plan.txt", "planning.txt", "Plans archive");

        SignedIn.tap(page, "Plans archive");
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A folder hit opens SimpleFolderBrowserActivity, which is built from the started intent.
        SimpleFolderBrowserActivity browser = Robolectric.buildActivity(SimpleFolderBrowserActivity.class, browse).setup().get();
        SignedIn.assertShows(browser, "old.txt");
        browser.onBackPressed();
        // Back on the browser must finish it instead of moving to a parent folder.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void searchesTheCurrentFolder() throws Exception {
        // Entering Projects first makes it the current folder for the scope chosen below.
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Projects");
        SearchActivity page = search("plan");
        SignedIn.tap(page, page.getString(R.string.current_folder));
        SignedIn.assertShows(page, "plan.txt");
        // planning.txt sits at the root, outside Projects, so the current-folder scope must leave
        // it out.
        assertNull(SignedIn.find(page.getWindow().getDecorView(), "planning.txt"));
    }

    @Test
    public void theLoadingPageGoesOnceTheHitsShow() throws Exception {
        SearchActivity page = search("plan");
        SignedIn.assertShows(page, "plan.txt");
        View v = SignedIn.find(page.getWindow().getDecorView(), "plan.txt");
        // Walks up from the hit's view to the nearest PageContainer, whose loading state must be
        // off once hits show.
        while (!(v instanceof PageContainer)) {
            v = (View) v.getParent();
        }
        assertFalse(((PageContainer) v).isLoading());
    }

    @Test
    public void anEmptyQuerySearchesNothing() throws Exception {
        SearchActivity page = search("plan");
        SignedIn.assertShows(page, "plan.txt");
        ((EditText) page.findViewById(R.id.searchContent)).setText("  ");
        // A query of only spaces must clear the earlier hits; the wait ends once plan.txt is gone
        // from the view tree.
        SignedIn.waitFor(() -> SignedIn.find(page.getWindow().getDecorView(), "plan.txt") == null);
        assertNull(SignedIn.find(page.getWindow().getDecorView(), "plan.txt"));
    }
}
