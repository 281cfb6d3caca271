/*
 * Checks the participant's side of a collection, with uploads going through the
 * CollectionUploadHelper singleton. In setup, a colleague starts a collection on an Inbox folder
 * and invites the signed-in user, and MainActivity is built from the intent that sign-in started.
 * Each test opens the collection from the messages tab with fromMessage(). It hands files from the
 * cache directory to the page through a faked picker result with pick(). It then compares three
 * views of an upload: the helper's in-memory record (queued), the database copy (stored) and what
 * the server holds (received, landed). tapWhenSending() registers a listener under the key "test"
 * that taps a row's button once bytes are flowing. tearDown removes that listener and cancels
 * every upload before stopping the server, since the singleton outlives the test.
 */
package com.cybezo.process.collection;

import static com.cybezo.msg.MessageListFragmentV2Test.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenverel.core.CoreData;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.filepicker.FilePicker;
import com.cybezo.file.filepicker.FilePickerActivity;
import com.cybezo.api.FileFolderApi;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.process.collection.upload.CollectionUploadHelper;
import com.cybezo.process.collection.upload.CollectionUploadListener;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A participant asked by a colleague: the message opens the collection, files from the phone upload into it. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantCollectionInfoActivityTest {
    /** Big enough that a tap lands while it is still on its way. */
    private static final int BIG = 64 << 20;

    private CybezoServer server;
    private Application app;
    /**
     * The colleague's folder that the collection gathers into; its ownerId is also how the test
     * signs in as the colleague.
     */
    private Store.Item inbox;
    /**
     * The process id read from the server's reply to process/add.
     */
    private long collection;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        // Makes the shadowed file system report 100,000 blocks, all free and available, at the
        // external storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        Store st = server.store();
        Store.User colleague = st.userByLogin("colleague@example.com");
        inbox = st.createFolder(colleague.id, 0, 0, "Inbox");
        // The colleague starts the collection on the Inbox folder with the signed-in user's id as
        // the only invitee, and the new process id is read from the reply's "process" object.
        collection = as(st.signIn(colleague.id).token, "process/add", "type=1&typed_id=folder_" + inbox.id
                + "&name=Reports&invited_user_ids=" + AppDataCache.getUserInfo().getId()).getAsJsonObject("process").get("id").getAsLong();
        // Sign-in leaves MainActivity's intent on the application; the activity is built from it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        // The listener and the uploads belong to the singleton, so without this a listener or a 64
        // MiB upload from one test would carry into the next.
        CollectionUploadHelper.INSTANCE.removeListener("test");
        CollectionUploadHelper.INSTANCE.cancelAll();
        server.stop();
    }

    private String colleague() {
        // Signs in again as the folder's owner on each call and returns a fresh token.
        return server.store().signIn(inbox.ownerId).token;
    }

    /** The files in the originator's folder, as he lists them. */
    private JsonArray landed() throws Exception {
        return as(colleague(), "folder/file_list/" + inbox.id, "").getAsJsonArray("items");
    }

    /** The upload row of the file, its state button and close button in it. */
    private static View row(Activity page, String name) throws Exception {
        SignedIn.assertShows(page, name);
        // Checks the name is shown before climbing to its row.
        return rowOf(SignedIn.find(page.getWindow().getDecorView(), name));
    }

    private static View rowOf(View name) {
        View row = name;
        // Climbs parents until a view contains fl_state; a name outside any upload row climbs past
        // the root and fails.
        while (row.findViewById(R.id.fl_state) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * From now on, taps the view of the file's row as the first bytes are told to have gone out, once the row shows (the
     * tap is the main thread's next message, as a user's is): waiting for the row first, a test may see the whole file
     * gone at once.
     */
    private static AtomicBoolean tapWhenSending(Activity page, String name, int viewId) {
        AtomicBoolean seen = new AtomicBoolean();
        AtomicBoolean tapped = new AtomicBoolean();
        CollectionUploadHelper.INSTANCE.addListener("test", new CollectionUploadListener() {
            @Override public void onProgress(CollectionUploadRecord record) {
                // Skips calls once the tap is arranged, calls for other files, and progress still
                // at zero bytes, so the tap falls mid-transfer.
                if (seen.get() || !record.fileName.equals(name) || record.current == 0) {
                    return;
                }
                // The row may not be on screen yet; in that case a later progress call tries
                // again.
                View shown = SignedIn.find(page.getWindow().getDecorView(), name);
                if (shown != null) {
                    // Set before posting, so later progress calls cannot arrange a second tap.
                    seen.set(true);
                    // Posted to the main looper so the tap runs on the UI thread as its next
                    // message rather than on the thread reporting progress; tapped takes
                    // performClick's result, which is true when a click listener handled it.
                    new Handler(Looper.getMainLooper()).post(() -> tapped.set(rowOf(shown).findViewById(viewId).performClick()));
                }
            }
            @Override public void onStart(CollectionUploadRecord record) {}
            @Override public void onError(CollectionUploadRecord record, Exception e) {}
            @Override public void onWaiting(CollectionUploadRecord record) {}
            @Override public void onFinish(CollectionUploadRecord record) {}
            @Override public void onCancel(CollectionUploadRecord record) {}
            @Override public void onPause(CollectionUploadRecord record) {}
        });
        return tapped;
    }

    private CollectionUploadRecord queued(String name) {
        // Throws AssertionError if the helper holds no record of that name for this process, for
        // example when it is called before pick has queued one.
        for (CollectionUploadRecord record : CollectionUploadHelper.INSTANCE.getRecordsByProcess(collection)) {
            if (record.fileName.equals(name)) {
                return record;
            }
        }
        throw new AssertionError(name + " not queued");
    }

    /** The record as the database keeps it for the next start, or null. */
    private static CollectionUploadRecord stored(CollectionUploadRecord record) {
        // Matches on save path and process id; a record not yet written, or already deleted, gives
        // null.
        for (CollectionUploadRecord kept : CoreData.getInstance().getDao(CollectionUploadRecord.class).queryAll()) {
            if (kept.fileSavePath.equals(record.fileSavePath) && kept.processId == record.processId) {
                return kept;
            }
        }
        return null;
    }

    /** Messages tab → the collection's message; gives the page it opens. */
    private ParticipantCollectionInfoActivity fromMessage() throws Exception {
        // The second tab is the messages tab; idling lets its list come in before the collection's
        // message is tapped.
        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.tap(main, "Reports");
        // The tap only records an intent, so the page is built from it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        ParticipantCollectionInfoActivity page = Robolectric.buildActivity(ParticipantCollectionInfoActivity.class, opened).setup().get();
        SignedIn.assertShows(page, "Reports", page.getString(R.string.upload));
        return page;
    }

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeded with the size, so equal sizes always give the same bytes.
        new Random(size).nextBytes(data);
        return data;
    }

    /** The action bar's upload → the file picker → the files picked. */
    static void pick(Activity page, File... files) {
        SignedIn.tap(page.getWindow().getDecorView(), page.getString(R.string.upload));
        // The picker never runs; its selection is delivered straight back as the page's activity
        // result under FilePicker.EXTRA_ITEM_SELECTED_FILE.
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<UploadFileBeen> picked = new ArrayList<>();
        for (File file : files) {
            picked.add(new UploadFileBeen(file.getPath()));
        }
        Bundle result = new Bundle();
        result.putSerializable(FilePicker.EXTRA_ITEM_SELECTED_FILE, picked);
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(result));
    }

    static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            // Writes in 1 MiB chunks: 300,000 bytes is a single chunk, and BIG is 64 full chunks
            // that repeat the same seeded bytes.
            for (int left = size; left > 0; left -= 1 << 20) {
                out.write(bytes(Math.min(left, 1 << 20)));
            }
        }
        return file;
    }

    @Test
    public void aFileFromThePhoneLandsInTheOriginatorsFolder() throws Exception {
        ParticipantCollectionInfoActivity page = fromMessage();
        File report = file("report.bin", 300_000);
        pick(page, report);
        // The server records the hand-in first; the helper's records go only once each upload is
        // done.
        SignedIn.waitFor(() -> !server.store().process(collection).finished.isEmpty());
        assertEquals(1, server.store().process(collection).finished.size());
        SignedIn.waitFor(() -> CollectionUploadHelper.INSTANCE.getRecordsByProcess(collection).isEmpty());
        SignedIn.assertShows(page, "report.bin");
        JsonObject landed = landed().get(0).getAsJsonObject();
        assertEquals("report.bin", landed.get("name").getAsString());
        // The file on the server is exactly the size written.
        assertEquals(300_000, landed.get("size").getAsLong());
    }

    @Test
    public void twoFilesHandedInAreListedAndCounted() throws Exception {
        ParticipantCollectionInfoActivity page = fromMessage();
        View screen = page.getWindow().getDecorView();
        pick(page, file("first.bin", 1000), file("second.bin", 2000));
        // the finished uploads' rows go as the reloaded list comes: wait for the page to settle on each file once
        SignedIn.waitFor(() -> CollectionUploadHelper.INSTANCE.getRecordsByProcess(collection).isEmpty()
                && TestUi.texts(screen).split("second.bin", -1).length == 2 && TestUi.texts(screen).split("first.bin", -1).length == 2
                && TestUi.texts(screen).contains(page.getString(R.string.has_upload, 2)));
        // Splitting with limit -1 gives one more piece than there are matches, so the names are
        // checked to appear once each: "a first.bin b" gives 2 pieces, which is 1 match.
        String shown = TestUi.texts(screen);
        assertEquals(shown, 1, shown.split("first.bin", -1).length - 1);
        assertEquals(shown, 1, shown.split("second.bin", -1).length - 1);
        // The summary pairs 1 handed in with 0 not, since the signed-in user is the only invitee,
        // even though two files went in.
        assertTrue(shown, shown.contains(page.getString(R.string.has_upload, 1) + " · " + page.getString(R.string.has_not_upload, 0)));
    }

    /** The bytes of the record that the server holds, once it named its upload; -1 before. */
    private static long received(CollectionUploadRecord record) {
        // Returns -1 while the record cannot resume, so callers wait for a positive value.
        if (!record.supportResumable()) {
            return -1;
        }
        try {
            // Asks the upload server, synchronously, where it would resume for this upload id,
            // token and checksum; any failure becomes an AssertionError.
            return NetEngine.request(FileFolderApi.getStartPosition(record.uploadServer, record.uploadId,
                    record.uploadToken, record.checksum)).fetchSync().start_position;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPausedUploadResumesWhereTheServerStopped() throws Exception {
        ParticipantCollectionInfoActivity page = fromMessage();
        // The listener is registered before pick, so the first progress of big.bin is not missed.
        AtomicBoolean paused = tapWhenSending(page, "big.bin", R.id.fl_state);
        pick(page, file("big.bin", BIG));
        CollectionUploadRecord record = queued("big.bin");
        SignedIn.waitFor(paused::get);
        assertEquals(UploadState.paused, record.getState());
        // Waits until the database copy is paused and the server holds some bytes; only then is a
        // resume point known.
        SignedIn.waitFor(() -> stored(record) != null && UploadState.paused.equals(stored(record).getState()) && received(record) > 0);
        assertTrue("kept for the next start", stored(record).supportResumable());
        long sent = received(record);
        // The server must hold part of the file and not all of it, or the resume would prove
        // nothing.
        assertTrue(sent + " of " + BIG, sent > 0 && sent < BIG);

        SignedIn.assertShows(page, page.getString(R.string.has_paused));
        // Tapping the state button again resumes the paused upload.
        row(page, "big.bin").findViewById(R.id.fl_state).performClick();
        // the resumed part is read a byte at a time (RandomFileInputStream): most of a minute here, more on a busy machine
        for (long end = System.currentTimeMillis() + 180_000; !UploadState.isFinished(record.getState()) && System.currentTimeMillis() < end; ) {
            // One wait may return before the upload ends; the loop repeats it until the state is
            // finished or 180,000 ms have passed.
            TestUi.waitFor(() -> UploadState.isFinished(record.getState()));
        }
        assertEquals(UploadState.succeed, record.getState());
        // The file that landed has all 64 MiB, so the resumed part joined the part sent before the
        // pause.
        assertEquals(BIG, landed().get(0).getAsJsonObject().get("size").getAsLong());
    }

    @Test
    public void aFailedUploadIsRetriedAndACanceledOneNeverLands() throws Exception {
        ParticipantCollectionInfoActivity page = fromMessage();
        // The colleague closes the collection before the pick, so the upload is expected to fail.
        as(colleague(), "process/update", "id=" + collection + "&closed=true");
        pick(page, file("late.bin", 1000));
        CollectionUploadRecord late = queued("late.bin");
        SignedIn.waitFor(() -> UploadState.failed.equals(late.getState()));
        assertEquals(UploadState.failed, late.getState());
        // Reopened on the server, so tapping the failed row's state button retries it and
        // succeeds.
        as(colleague(), "process/update", "id=" + collection + "&closed=false");
        row(page, "late.bin").findViewById(R.id.fl_state).performClick();
        SignedIn.waitFor(() -> UploadState.succeed.equals(late.getState()));
        assertEquals(UploadState.succeed, late.getState());

        // This time the row's close button is tapped mid-transfer.
        AtomicBoolean canceled = tapWhenSending(page, "unwanted.bin", R.id.iv_close);
        pick(page, file("unwanted.bin", BIG));
        CollectionUploadRecord unwanted = queued("unwanted.bin");
        SignedIn.waitFor(canceled::get);
        assertEquals(UploadState.canceled, unwanted.getState());
        // A canceled upload leaves both the page and the database.
        SignedIn.waitFor(() -> SignedIn.find(page.getWindow().getDecorView(), "unwanted.bin") == null && stored(unwanted) == null);
        assertNull(SignedIn.find(page.getWindow().getDecorView(), "unwanted.bin"));
        assertNull(stored(unwanted));
        // Only late.bin reached the originator's folder.
        assertEquals(1, landed().size());
    }

    @Test
    public void aCollectionWithNothingHandedInSaysSo() throws Exception {
        ParticipantCollectionInfoActivity page = fromMessage();
        // lets the page's second answer, the files handed in (none), come back
        for (int i = 0; i < 100; i++) {
            // About two seconds in all, idling the main looper after each pause so replies posted
            // to it are handled.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SignedIn.assertShows(page, page.getString(R.string.no_record));
    }
}
