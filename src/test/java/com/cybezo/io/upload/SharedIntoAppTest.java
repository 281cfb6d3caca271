/*
 * Checks what happens when another app shares a file into this one. The test builds an ACTION_SEND
 * intent for the splash activity, lets the main looper run for three seconds, and expects the
 * external upload page next. From there it picks either a destination folder or an existing file
 * to replace with a new version. Results are read back from the test server's store, and the local
 * waitFor helper turns a polled lookup into its first non-null value. One test sends the stream as
 * a single Uri instead of a list, and one clicks upload before anything is chosen.
 */
package com.cybezo.io.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.SplashPageActivity;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderselect.file.FileSelectActivity;
import com.cybezo.file.folderselect.folder.FolderSelectActivity;
import com.cybezo.file.upload.external.SelectAndUploadActivity;
import com.cybezo.io.TransferUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.FileItem;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A file another app shares into the app: uploaded into a folder picked for it, or as a new version of a file of the drive. */
@RunWith(RobolectricTestRunner.class)
public class SharedIntoAppTest {
    /**
     * signIn fills this slot, and tearDown stops the server held in it.
     */
    private final CybezoServer[] server = new CybezoServer[1];

    @After
    public void tearDown() {
        server[0].stop();
    }

    /** Another app shares the file: the app starts on its upload page. */
    private static SelectAndUploadActivity share(File file) {
        // The stream is put in as a one-entry ArrayList, even though the intent's action is
        // ACTION_SEND.
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(file));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        // setup takes the splash activity through create, start and resume with the share intent.
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class, send).setup().get();
        // Runs main-looper tasks posted with delays of up to three seconds, then looks for the
        // activity the splash started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return TransferUi.next(splash, SelectAndUploadActivity.class);
    }

    /**
     * Polls value until it gives non-null and returns that value. Each call's result is kept in
     * last[0] because the lambda can only return a boolean. Checked exceptions from value become
     * AssertionErrors.
     */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        Object[] last = new Object[1];
        TestUi.waitFor(() -> {
            try {
                return (last[0] = value.call()) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The cast is unchecked, but last[0] only ever holds what value.call returned.
        return (T) last[0];
    }

    @Test
    public void aSharedFileGoesIntoAPickedFolder() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        Store.Item docs = server[0].store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, "Docs");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        Files.write(file.toPath(), "the minutes".getBytes(StandardCharsets.UTF_8));

        SelectAndUploadActivity upload = share(file);
        // select_location opens the folder picker for the shared file.
        SignedIn.tap(upload, upload.getString(R.string.select_location));
        FolderSelectActivity folders = TransferUi.next(upload, FolderSelectActivity.class);
        SignedIn.tap(folders, folders.getString(R.string.space_personal));
        SignedIn.tap(folders, "Docs");
        folders.findViewById(R.id.operator_select).performClick();
        TransferUi.returnResult(upload, folders);

        // Returns the file once it appears in Docs; its size must equal the shared file's length.
        FileItem uploaded = waitFor(() -> TransferUi.serverFile(docs.id, "minutes.txt"));
        assertEquals(file.length(), uploaded.size);
    }

    @Test
    public void aFileSharedOnItsOwnOpensTheUploadPage() throws Exception {
        TransferUi.signIn(server);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "the notes".getBytes(StandardCharsets.UTF_8));
        // Here EXTRA_STREAM holds a single Uri rather than a list, and the upload page must still
        // open.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(TransferUi.next(splash, SelectAndUploadActivity.class));
    }

    @Test
    public void theUploadButtonAnswersBeforeAnyTabIsTapped() throws Exception {
        TransferUi.signIn(server);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "some notes".getBytes(StandardCharsets.UTF_8));

        SelectAndUploadActivity upload = share(file);
        // Clicks btn_upload straight away with nothing else tapped; the page must respond by
        // finishing.
        upload.findViewById(R.id.btn_upload).performClick();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void aSharedFileBecomesANewVersionOfAPickedFile() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        long me = AppDataCache.getUserInfo().getId();
        Store.Item plans = server[0].store().createFolder(me, 0, 0, "Plans");
        // plan.txt begins with the content old plan, and the wait for two versions below implies
        // it starts with one.
        Store.Item plan = server[0].store().putFile(me, plans.id, 0, "plan.txt", "old plan".getBytes(StandardCharsets.UTF_8));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan-v2.txt");
        Files.write(file.toPath(), "the new plan, longer".getBytes(StandardCharsets.UTF_8));

        SelectAndUploadActivity upload = share(file);
        // update_new_version switches the page to replacing a file, and select_file then opens the
        // file picker.
        SignedIn.tap(upload, upload.getString(R.string.update_new_version));
        SignedIn.tap(upload, upload.getString(R.string.select_file));
        FileSelectActivity files = TransferUi.next(upload, FileSelectActivity.class);
        SignedIn.tap(files, files.getString(R.string.space_personal));
        SignedIn.tap(files, "Plans");
        SignedIn.tap(files, "plan.txt");
        // done confirms plan.txt as the file to receive the new version.
        files.findViewById(R.id.done).performClick();
        TransferUi.returnResult(upload, files);

        // Reads the server's own item. The ternary turns two versions into a non-null value, which
        // is what waitFor waits for.
        waitFor(() -> plan.versions.size() == 2 ? plan : null);
        // The message lists each upload record's state and exception, so a failure shows what
        // happened to the upload.
        assertEquals(String.valueOf(UploadHelper.INSTANCE.getRecords().stream().map(r -> r.getState() + " " + r.getException()).collect(java.util.stream.Collectors.toList())),
                2, plan.versions.size());
        // The current version now has the new file's length, not the old content's.
        assertEquals(file.length(), plan.current().size);
        // The file is still listed as plan.txt, not under the shared file's name.
        assertNotNull(TransferUi.serverFile(plans.id, "plan.txt"));
    }
}
