/*
 * Checks the originator's side of a collection against a test server. In setup, the signed-in user
 * invites a colleague and a newly added third user to a collection over the documents folder. The
 * colleague then submits one file through the server API, so the page opens with one person done
 * and one not. page() opens the activity with the collection as its extra and waits for the
 * submitter and the file. menu() and choose() tap the "more" button and an entry of the list
 * dialog it opens. One test removes the person who has not handed in; the other renames and then
 * closes the collection. Each test reads the result back from the server's store.
 */
package com.cybezo.process.collection;

import static com.cybezo.msg.MessageListFragmentV2Test.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;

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
import org.robolectric.shadows.ShadowDialog;

/** The originator's page of a collection: who handed in what, who has not, removing one, editing and closing it. */
@RunWith(RobolectricTestRunner.class)
public class OriginatorCollectionInfoActivityTest {
    /**
     * Started by signing in and stopped after each test, so every test gets a fresh store.
     */
    private CybezoServer server;
    private Application app;
    /**
     * Passed whole to the page as its "collection" extra; its id is used to read the server's copy
     * of the process.
     */
    private CollectionProcess collection;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        Store st = server.store();
        Store.User colleague = st.userByLogin("colleague@example.com");
        // Added to the signed-in user's enterprise so it can be invited; it never submits, so it
        // is the one person counted as not uploaded.
        Store.User third = st.addUser(AppDataCache.getUserInfo().getEnterprise_id(), "third@example.com", "Third", "pw");
        BaseItem documents = CollectionManagerActivityTest.documents();
        // Two users are invited, so the server's actors list starts at 2.
        collection = CollectionManagerActivityTest.collect(documents, "Reports", colleague.id, third.id);
        // The file goes into a new folder of the colleague, so the id submitted is one the
        // colleague owns.
        Store.Item report = st.putFile(colleague.id, st.createFolder(colleague.id, 0, 0, "Mine").id, 0, "report.txt",
                "March".getBytes(StandardCharsets.UTF_8));
        // Submitted with the colleague's own token, as a participant would, rather than by the
        // signed-in originator.
        as(st.signIn(colleague.id).token, "process/collection_submit", "id=" + collection.id + "&file_ids=" + report.id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OriginatorCollectionInfoActivity page() throws Exception {
        OriginatorCollectionInfoActivity page = Robolectric.buildActivity(OriginatorCollectionInfoActivity.class,
                new Intent(app, OriginatorCollectionInfoActivity.class).putExtra("collection", collection)).setup().get();
        // Every test starts only after the loaded list shows the submitter and the submitted file.
        SignedIn.assertShows(page, "Colleague", "report.txt");
        return page;
    }

    private static void menu(Activity page, String entry) {
        SignedIn.tap(page.getWindow().getDecorView(), page.getString(R.string.more));
        choose(entry);
    }

    /** Taps the entry of the list dialog on top. */
    private static void choose(String entry) {
        // Expects the newest dialog to be an AlertDialog with a list; any other dialog fails the
        // cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares each adapter item's string form with the entry and clicks every match; with
            // no match nothing is clicked, and the test's later waits fail.
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        // Runs what the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsWhoHandedInWhatAndRemovesWhoHasNot() throws Exception {
        OriginatorCollectionInfoActivity page = page();
        // The counter is formatted with 1, because only the third user has not handed in.
        SignedIn.tap(page, page.getString(R.string.how_many_people_have_not_uploaded, 1));
        SignedIn.assertShows(page, "Third");
        RecyclerView rows = page.findViewById(R.id.list);
        View third = SignedIn.find(rows, "Third");
        // Climbs from the matched text to the RecyclerView's direct child, which is the row, so
        // the "more" button found belongs to that row.
        while (third.getParent() != rows) {
            third = (View) third.getParent();
        }
        third.findViewById(R.id.item_more).performClick();
        choose(page.getString(R.string.remove_user));
        // Removal reaches the server asynchronously, so the test waits for actors to drop from 2
        // to 1; the assertion repeats the condition so a wait that ended without it fails.
        TestUi.waitFor(() -> server.store().process(collection.id).actors.size() == 1);
        assertEquals(1, server.store().process(collection.id).actors.size());
        SignedIn.waitFor(() -> SignedIn.find(rows, "Third") == null);
        assertEquals(null, SignedIn.find(rows, "Third"));
    }

    @Test
    public void isEditedThenClosed() throws Exception {
        OriginatorCollectionInfoActivity page = page();
        menu(page, page.getString(R.string.editor));
        // The tap only records an intent, so the settings page is built from that intent to be
        // driven directly.
        CollectionSettingActivity edit = Robolectric.buildActivity(CollectionSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Quarterly reports");
        edit.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(edit::isFinishing);
        assertEquals("Quarterly reports", server.store().process(collection.id).name);
        // The edit renames the collection and leaves both invitees in it.
        assertEquals(2, server.store().process(collection.id).actors.size());

        menu(page, page.getString(R.string.close));
        TestUi.waitFor(() -> server.store().process(collection.id).closed);
        assertTrue(server.store().process(collection.id).closed);
        // Once the collection is closed the page drops its "more" button.
        SignedIn.waitFor(() -> SignedIn.find(page.getWindow().getDecorView(), page.getString(R.string.more)) == null);
        assertFalse(TestUi.texts(page.getWindow().getDecorView()).contains(page.getString(R.string.more)));
    }
}
