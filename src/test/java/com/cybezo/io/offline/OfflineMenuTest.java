/*
 * Tests keeping files offline from a file's menu against a server that TransferUi.signIn starts.
 * copyOf finds a file's offline record and decrypts its saved copy, and waitForCopy polls it until
 * it equals the expected bytes. The first test keeps a PDF offline, sees it listed in the
 * downloaded files, replaces it on the server and updates the copy, then cancels and checks the
 * record and file are gone. The second keeps a text file offline, stops the server and opens it
 * from the downloaded files in the PDF viewer.
 */
package com.cybezo.io.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.decoder.pdf.VerticalPDFFragment;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderlist.offline.OfflineFileListFragmentV2;
import com.cybezo.file.preview.PreviewBrowserActivity;
import com.cybezo.io.TransferUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.conceal.ConcealUtils;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.transfer.NewOfflineItem;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A file kept offline from its menu: it shows in the downloaded files and opens from there, its copy follows a new version, and cancelling drops it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OfflineMenuTest {
    /**
     * An array so TransferUi.signIn can store the server it starts for tearDown to stop.
     */
    private final CybezoServer[] server = new CybezoServer[1];

    @After
    public void tearDown() {
        server[0].stop();
    }

    private static byte[] copyOf(long fileId) throws Exception {
        // Null when the file has no offline record, no saved path, or no file at that path;
        // otherwise its decrypted bytes.
        NewOfflineItem item = NewOfflineItemService.instance().queryByFileId(fileId);
        // the copy is kept encrypted under its version's key
        return item == null || item.fileSaveIn == null || !new File(item.fileSaveIn).isFile() ? null
                : ConcealUtils.decryptingFileToByte(item.fileSaveIn, item.file_version_key);
    }

    private static void waitForCopy(long fileId, byte[] expected) throws InterruptedException {
        TestUi.waitFor(() -> {
            try {
                // A copy still being written can fail to decrypt; that counts as not there yet,
                // and polling goes on.
                return java.util.Arrays.equals(expected, copyOf(fileId));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void keepsAFileOfflineUpdatesItsCopyAndCancels() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        long me = AppDataCache.getUserInfo().getId();
        byte[] first = "first version".getBytes(StandardCharsets.UTF_8);
        Store.Item notes = server[0].store().putFile(me, 0, 0, "notes.pdf", first);

        SignedIn.tap(main, main.getString(R.string.space_personal));
        TransferUi.itemMenu(main, "notes.pdf", main.getString(R.string.downloaded_files_tolocal));
        waitForCopy(notes.id, first);
        // The same file's copy must hold exactly the first version's bytes.
        assertArrayEquals(first, copyOf(notes.id));
        SignedIn.back(main);
        SignedIn.tap(main, main.getString(R.string.menu_downloaded_files));
        // The downloaded files entry opens the offline list as the top fragment.
        assertTrue(SignedIn.top(main) instanceof OfflineFileListFragmentV2);
        SignedIn.assertShows(main, "notes.pdf");
        SignedIn.back(main);

        byte[] second = "second version, longer".getBytes(StandardCharsets.UTF_8);
        // Putting the same name again gives new content under the same id, which the waits below
        // look up.
        server[0].store().putFile(me, 0, 0, "notes.pdf", second);
        SignedIn.tap(main, main.getString(R.string.space_personal));
        TransferUi.itemMenu(main, "notes.pdf", main.getString(R.string.update));
        waitForCopy(notes.id, second);
        assertArrayEquals(second, copyOf(notes.id));

        // The path is read before cancelling, while the record still exists, to check the file is
        // deleted.
        String path = NewOfflineItemService.instance().queryByFileId(notes.id).fileSaveIn;
        TransferUi.itemMenu(main, "notes.pdf", main.getString(R.string.cancel_offline));
        assertFalse(NewOfflineItemService.instance().isItemOffline(notes.id));
        assertNull(copyOf(notes.id));
        // Cancelling removes the record, leaves no readable copy and deletes the saved file.
        assertFalse(new File(path).exists());
    }

    @Test
    public void aTextFileKeptOfflineOpensFromTheDownloadedFiles() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        Store.Item list = server[0].store().putFile(AppDataCache.getUserInfo().getId(), 0, 0, "shopping.txt",
                "milk\nbread\napples".getBytes(StandardCharsets.UTF_8));
        SignedIn.tap(main, main.getString(R.string.space_personal));
        TransferUi.itemMenu(main, "shopping.txt", main.getString(R.string.downloaded_files_tolocal));
        // Waits for the record to exist before leaving the folder.
        TestUi.waitFor(() -> NewOfflineItemService.instance().isItemOffline(list.id));
        SignedIn.back(main);

        // with the server gone, what shows is the kept copy: the server's PDF of the text
        server[0].stop();
        SignedIn.tap(main, main.getString(R.string.menu_downloaded_files));
        SignedIn.tap(main, "shopping.txt");
        PreviewBrowserActivity page = TransferUi.next(main, PreviewBrowserActivity.class);
        Fragment[] pdf = new Fragment[1];
        // The lambda stores each child fragment it checks in pdf[0], so the one that matched is
        // kept; a one-element array since a lambda cannot assign a local variable.
        SignedIn.waitFor(() -> page.getSupportFragmentManager().getFragments().stream().flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .anyMatch(f -> (pdf[0] = f) instanceof VerticalPDFFragment && ((VerticalPDFFragment) f).getPageCount() == 1));
        assertEquals(1, ((VerticalPDFFragment) pdf[0]).getPageCount());
    }
}
