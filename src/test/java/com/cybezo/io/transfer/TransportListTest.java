/*
 * Drives the transfer list screen under Robolectric against a test server that TransferUi.signIn
 * starts and stores in the one-slot server array, which tearDown stops after each test. Each test
 * seeds its state first: uploads queued through UploadHelper, offline copies through OfflineHelper
 * or an item's menu, and files and folders written straight into the server's store. It then opens
 * the list from the me tab and acts on rows found by the text they show. rowButton, stateOf and
 * swipeMenu climb from that text to the enclosing view that holds the wanted button or menu entry.
 * Results are checked both on screen and in the records CoreData keeps, with waitFor polling
 * wherever a result arrives later.
 */
package com.cybezo.io.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.preview.SimpleBrowserActivity;
import com.cybezo.file.transfer.TransportListActivity;
import com.cybezo.io.TransferUi;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.scene.NetEngine;
import com.zenverel.core.CoreData;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The transfer list from the me tab: an upload paused and resumed from its row, then listed as done and its record deleted; a copy kept offline on its tab opens in the preview; an upload and an offline download not done are cancelled from their rows; a failed upload tells why (the server's reason) and is tried again on a tap. */
@RunWith(RobolectricTestRunner.class)
public class TransportListTest {
    /**
     * signIn fills slot 0 with the server it starts. tearDown calls stop on that slot without a
     * null check, so signIn is the first step of every test.
     */
    private final CybezoServer[] server = new CybezoServer[1];

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so each test's server is stopped before the next
        // test starts its own.
        server[0].stop();
    }

    /** The state button of the row that shows the name. */
    private static View stateOf(TransportListActivity list, String name) {
        // fl_state is the row's state control; the first test clicks it to pause, resume and
        // restart an upload.
        return rowButton(list, name, R.id.fl_state);
    }

    /** The button of that id on the row that shows the name. */
    private static View rowButton(TransportListActivity list, String name, int id) {
        // Starts at the view showing the name and climbs through its parents until one contains a
        // view with the id. The nearest such parent is the row. A higher parent, such as the list
        // itself, would hold every row's button, and findViewById would return the first one it
        // found. If the name is not shown, find gives null and the loop throws at once.
        View row = SignedIn.find(list.getWindow().getDecorView(), name);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    @Test
    public void anUploadIsPausedResumedAndListedAsDone() throws Exception {
        // Returns the main activity, signed in against a fresh server that is now held in
        // server[0].
        MainActivity main = TransferUi.signIn(server);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
        // 3 << 20 gives 3,145,728 zero bytes.
        Files.write(file.toPath(), new byte[3 << 20]);
        // Queues the file for folder 0. The test then reads the record back and pauses it, so the
        // list opens with the row already showing has_paused.
        UploadHelper.INSTANCE.enqueue(0, file.getPath(), -1, "big.bin");
        NewUploadRecord record = UploadHelper.INSTANCE.getRecordsByFolder(0).get(0);
        UploadHelper.INSTANCE.pause(record);

        SignedIn.tap(main, main.getString(R.string.mine));
        main.findViewById(R.id.lin_transport).performClick();
        // next returns the activity that the click on lin_transport started from main.
        TransportListActivity list = TransferUi.next(main, TransportListActivity.class);
        SignedIn.assertShows(list, "big.bin", list.getString(R.string.has_paused));

        View state = stateOf(list, "big.bin");
        // Each click toggles the state: the first moves the upload off paused, the second pauses
        // it again, and the third resumes it so it can run to success.
        state.performClick();
        assertNotEquals(UploadState.paused, record.getState());
        state.performClick();
        assertEquals(UploadState.paused, record.getState());
        state.performClick();
        // Polls the same record object fetched before the pause, so the check relies on the helper
        // updating that object in place.
        TestUi.waitFor(() -> UploadState.isSucceed(record.getState()));
        SignedIn.assertShows(list, list.getString(R.string.has_completed), "big.bin");
        // serverFile looks up big.bin in folder 0 on the server; a non-null result shows the bytes
        // actually arrived there.
        assertNotNull(TransferUi.serverFile(0, "big.bin"));

        // the finished upload's record is deleted from its swipe menu, for good
        swipeMenu(list, "big.bin", list.getString(R.string.delete_record)).performClick();
        // The row leaving the screen and the DAO table emptying can happen at different moments,
        // so the wait needs both before the asserts below check them again.
        TestUi.waitFor(() -> SignedIn.find(list.getWindow().getDecorView(), "big.bin") == null
                && CoreData.getInstance().getDao(NewUploadRecord.class).queryAll().isEmpty());
        assertNull(SignedIn.find(list.getWindow().getDecorView(), "big.bin"));
        assertTrue(CoreData.getInstance().getDao(NewUploadRecord.class).queryAll().isEmpty());
    }

    /**
     * Climbs from the name's view, starting with its parent, until some ancestor holds a view
     * whose text contains the entry. It returns the first match at that nearest level, which keeps
     * the entry on the same row. FIND_VIEWS_WITH_TEXT matches on case-insensitive containment, not
     * equality.
     */
    private static View swipeMenu(TransportListActivity list, String name, String entry) {
        View row = SignedIn.find(list.getWindow().getDecorView(), name);
        ArrayList<View> found = new ArrayList<>();
        while (found.isEmpty()) {
            row = (View) row.getParent();
            row.findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
        }
        return found.get(0);
    }

    @Test
    public void theOfflineTabListsACopyKeptOffline() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        // Puts notes.txt into the signed-in user's folder 0 on the server. The returned item's id
        // is what the offline service is asked about below.
        Store.Item notes = server[0].store().putFile(AppDataCache.getUserInfo().getId(), 0, 0, "notes.txt", new byte[]{1, 2, 3});
        SignedIn.tap(main, main.getString(R.string.space_personal));
        // Opens notes.txt's item menu in the personal space and taps the entry that keeps a copy
        // on the device.
        TransferUi.itemMenu(main, "notes.txt", main.getString(R.string.downloaded_files_tolocal));
        // Waits until the offline service counts the item as offline, so the offline tab has a
        // finished row to show.
        TestUi.waitFor(() -> NewOfflineItemService.instance().isItemOffline(notes.id));

        SignedIn.tap(main, main.getString(R.string.mine));
        main.findViewById(R.id.lin_transport).performClick();
        TransportListActivity list = TransferUi.next(main, TransportListActivity.class);
        SignedIn.tap(list, list.getString(R.string.offline));
        SignedIn.assertShows(list, list.getString(R.string.has_completed), "notes.txt");

        // Registers stats for the root path before the tap: 1 << 20, which is 1,048,576, for the
        // block count, the free blocks and the available blocks.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        SignedIn.tap(list, "notes.txt");
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // below can still take it and check that it targets the preview activity.
        TestUi.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SimpleBrowserActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUploadAndAnOfflineDownloadNotDoneAreCancelledFromTheirRows() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        // A 1,048,576-byte file on the server for the offline download to fetch.
        server[0].store().putFile(AppDataCache.getUserInfo().getId(), 0, 0, "draft.txt", new byte[1 << 20]);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
        Files.write(file.toPath(), new byte[3 << 20]);
        UploadHelper.INSTANCE.enqueue(0, file.getPath(), -1, "big.bin");
        // This upload is paused before the list opens, as in the first test.
        UploadHelper.INSTANCE.pause(UploadHelper.INSTANCE.getRecordsByFolder(0).get(0));
        FileItem item = TransferUi.serverFile(0, "draft.txt");
        // Queues draft.txt for offline download and pauses it at once, so its row on the offline
        // tab shows has_paused.
        OfflineHelper.INSTANCE.enqueue(item);
        OfflineHelper.INSTANCE.pause(item);

        SignedIn.tap(main, main.getString(R.string.mine));
        main.findViewById(R.id.lin_transport).performClick();
        TransportListActivity list = TransferUi.next(main, TransportListActivity.class);
        SignedIn.assertShows(list, "big.bin", list.getString(R.string.has_paused));
        // iv_close is the row's cancel control. Cancelling must remove the row, the helper's
        // record and the stored record.
        rowButton(list, "big.bin", R.id.iv_close).performClick();
        SignedIn.waitFor(() -> SignedIn.find(list.getWindow().getDecorView(), "big.bin") == null
                && CoreData.getInstance().getDao(NewUploadRecord.class).queryAll().isEmpty());
        assertNull(SignedIn.find(list.getWindow().getDecorView(), "big.bin"));
        assertTrue(UploadHelper.INSTANCE.getRecords().isEmpty());
        assertTrue(CoreData.getInstance().getDao(NewUploadRecord.class).queryAll().isEmpty());
        // The cancelled upload left no file on the server.
        assertNull(TransferUi.serverFile(0, "big.bin"));

        SignedIn.tap(list, list.getString(R.string.offline));
        SignedIn.assertShows(list, "draft.txt", list.getString(R.string.has_paused));
        rowButton(list, "draft.txt", R.id.iv_close).performClick();
        // Unlike the upload case, other offline records may remain, so only records whose fileItem
        // name is draft.txt must be gone.
        SignedIn.waitFor(() -> SignedIn.find(list.getWindow().getDecorView(), "draft.txt") == null
                && CoreData.getInstance().getDao(NewOfflineRecord.class).queryAll().stream().noneMatch(r -> "draft.txt".equals(r.fileItem.name)));
        assertNull(SignedIn.find(list.getWindow().getDecorView(), "draft.txt"));
        assertTrue(OfflineHelper.INSTANCE.getRecords().isEmpty());
        assertTrue(CoreData.getInstance().getDao(NewOfflineRecord.class).queryAll().stream().noneMatch(r -> "draft.txt".equals(r.fileItem.name)));
    }

    @Test
    public void aFailedUploadTellsWhyAndIsTriedAgainOnATap() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        // Creates Gone, then deletes it and removes it from the trash through the app's own API.
        // Its id then names no folder on the server, yet it is still used as an upload target.
        // fetchSync waits for each reply.
        Store.Item gone = server[0].store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, "Gone");
        NetEngine.request(FileFolderApi.deleteItems(new String[]{"folder_" + gone.id})).fetchSync();
        NetEngine.request(FileFolderApi.deleteFromTrash(Collections.singletonList("folder_" + gone.id))).fetchSync();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "late.txt");
        Files.write(file.toPath(), new byte[]{1});
        // Queued into the removed folder, this upload fails with the not-found reason shown below.
        UploadHelper.INSTANCE.enqueue(gone.id, file.getPath(), -1, "late.txt");
        NewUploadRecord record = UploadHelper.INSTANCE.getRecordsByFolder(gone.id).get(0);
        // the upload server refuses a file into a folder of the user's space once that space is full
        server[0].store().userByLogin("demo@example.com").spaceTotal = 0;
        Store.Item docs = server[0].store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, "Docs");
        UploadHelper.INSTANCE.enqueue(docs.id, file.getPath(), -1, "full.txt");
        NewUploadRecord full = UploadHelper.INSTANCE.getRecordsByFolder(docs.id).get(0);
        // The test waits for both uploads to reach a failed state before the list opens, so both
        // rows show their reasons.
        TestUi.waitFor(() -> UploadState.isFailed(record.getState()) && UploadState.isFailed(full.getState()));

        SignedIn.tap(main, main.getString(R.string.mine));
        main.findViewById(R.id.lin_transport).performClick();
        TransportListActivity list = TransferUi.next(main, TransportListActivity.class);
        // upload_fail_and_retry is a format string that takes the reason. It is built here the
        // same way the row must show it.
        String failed = list.getString(R.string.upload_fail_and_retry, list.getString(R.string.upload_resource_not_found));
        SignedIn.assertShows(list, "late.txt", failed, "full.txt",
                list.getString(R.string.upload_fail_and_retry, list.getString(R.string.upload_exceed_user_space_limit)));
        // Both before and after the retry the state is failed, so only a later inqueueTime proves
        // the tap queued the upload again. The sleep of 5 ms lets the clock move on so the new
        // stamp is strictly greater.
        long queued = record.inqueueTime;
        Thread.sleep(5);
        // Tapping the failed text retries the upload. The folder is still gone, so it fails again.
        SignedIn.tap(list, failed);
        TestUi.waitFor(() -> UploadState.isFailed(record.getState()));
        assertTrue(record.inqueueTime > queued);
        // Checks for the exact failed value, not just any state that isFailed accepts.
        assertEquals(UploadState.failed, record.getState());
    }
}
