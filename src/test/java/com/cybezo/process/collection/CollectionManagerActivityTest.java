/*
 * Checks a folder's collections screen, reached from the folder's menu in the files tab. Two
 * collections are made through the app's API, and the list must show the later one, Reports, above
 * Invoices. Tapping the top row must open OriginatorCollectionInfoActivity for that collection.
 * documents and collect are package-level static helpers; folderMenu is reused from
 * CollectionSettingActivityTest.
 */
package com.cybezo.process.collection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.ProcessApi;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A folder's collections, from its menu in the files tab: the list, and a collection opened from it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionManagerActivityTest {
    private CybezoServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The seeded "Documents" folder of the signed-in user. */
    static BaseItem documents() throws Exception {
        // Takes the first item of the top-level listing, relying on the seeded Documents folder
        // being listed first.
        return NetEngine.request(FileFolderApi.getFolderItems(0, null, -1, -1)).fetchSync().getItems().get(0);
    }

    /** A collection on the folder made through the app's API, asking the users named. */
    static CollectionProcess collect(BaseItem folder, String name, long... users) throws Exception {
        // Fills the name and an empty description, sends users as the ids asked to contribute, and
        // returns the process the server sends back.
        CollectionProcess process = new CollectionProcess(folder);
        process.name = name;
        process.description = "";
        return NetEngine.request(ProcessApi.createCollection(process, users, null)).fetchSync().process;
    }

    @Test
    public void aFoldersCollectionsAreListedAndOpenTheirPage() throws Exception {
        BaseItem documents = documents();
        long colleague = server.store().userByLogin("colleague@example.com").id;
        // Invoices is created before Reports, so the list must show Reports first.
        collect(documents, "Invoices", colleague);
        CollectionProcess reports = collect(documents, "Reports", colleague);
        Intent next = CollectionSettingActivityTest.folderMenu(main, "Documents", R.string.manage_collections);
        CollectionManagerActivity page = Robolectric.buildActivity(CollectionManagerActivity.class, next).setup().get();
        RecyclerView rows = page.findViewById(R.id.list);
        // Waits for both rows, then measures and lays out the list at 1080 by 1920 so its rows are
        // bound and their texts can be read.
        TestUi.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        String listed = TestUi.texts(rows);
        // Reports must appear before Invoices in the joined row texts; the message shows the whole
        // list on failure.
        assertEquals(listed, true, listed.indexOf("Reports") >= 0 && listed.indexOf("Reports") < listed.indexOf("Invoices"));

        // Position 0 holds Reports, so its click must start the originator page with that
        // collection under the collection extra.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OriginatorCollectionInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(reports.id, ((CollectionProcess) opened.getSerializableExtra("collection")).id);
    }
}
