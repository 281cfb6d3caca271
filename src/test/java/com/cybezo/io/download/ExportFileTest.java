/*
 * Tests the download page opened from a file's menu in the personal space, against a server that
 * TransferUi.signIn starts. One test saves a random PDF and expects the page to finish, start a
 * view intent typed application/pdf, and leave the exact bytes at the save path. One shrinks free
 * storage and expects the page's tip about missing room and no saved file. One sets downloads to
 * Wi-Fi only, confirms continuing in the tip, and expects the file saved and a viewer started.
 */
package com.cybezo.io.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.support.v4.app.Fragment;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.preview.exportfile.FileDownloadActivity;
import com.cybezo.file.preview.exportfile.FileDownloadManager;
import com.cybezo.io.TransferUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;

import cybezo.server.CybezoServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** A file saved to the phone from its menu: the download page fetches it into the download folder and hands it to a viewer; without room it says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExportFileTest {
    /**
     * An array so TransferUi.signIn can store the server it starts for tearDown to stop.
     */
    private final CybezoServer[] server = new CybezoServer[1];

    @After
    public void tearDown() {
        server[0].stop();
    }

    @Test
    public void aFileSavedToThePhoneOpensInAViewer() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        byte[] data = new byte[120_000];
        // A fixed seed gives the same 120,000 bytes each run, compared byte for byte at the end.
        new Random(3).nextBytes(data);
        server[0].store().putFile(AppDataCache.getUserInfo().getId(), 0, 0, "slides.pdf", data);

        // the phone knows pdf files
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");

        SignedIn.tap(main, main.getString(R.string.space_personal));
        TransferUi.itemMenu(main, "slides.pdf", main.getString(R.string.downloaded_origin_file));
        FileDownloadActivity page = TransferUi.next(main, FileDownloadActivity.class);
        // The page finishes once it has handed the file on; the assertion's message lists the
        // page's texts if it did not.
        SignedIn.waitFor(page::isFinishing);
        assertTrue(TestUi.texts(page.getWindow().getDecorView()), page.isFinishing());
        Intent viewer = shadowOf(page).getNextStartedActivity();
        // The latest toast is the message when no viewer intent was started.
        assertNotNull(TestUi.latestToast(), viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertArrayEquals(data, Files.readAllBytes(new File(FileDownloadManager.getSavePath("slides.pdf")).toPath()));
    }

    @Test
    public void aFileLargerThanTheFreeSpaceIsNotDownloaded() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        server[0].store().putFile(AppDataCache.getUserInfo().getId(), 0, 0, "slides.pdf", new byte[120_000]);
        // ShadowStatFs blocks are 4096 bytes, so one available block leaves far less than the
        // file's 120,000 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 1, 1);

        SignedIn.tap(main, main.getString(R.string.space_personal));
        TransferUi.itemMenu(main, "slides.pdf", main.getString(R.string.downloaded_origin_file));
        FileDownloadActivity page = TransferUi.next(main, FileDownloadActivity.class);
        SignedIn.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("no_enough_rom-tips") != null);
        Fragment tips = page.getSupportFragmentManager().findFragmentByTag("no_enough_rom-tips");
        assertTrue(TestUi.texts(tips.getView()).contains(page.getString(R.string.no_more_frees_pace_to_download)));
        // The failed check must leave nothing at the save path.
        assertFalse(new File(FileDownloadManager.getSavePath("slides.pdf")).exists());
    }

    @Test
    public void onMobileDataWithWifiOnlySetContinueStillDownloadsAndOpensTheFile() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        server[0].store().putFile(AppDataCache.getUserInfo().getId(), 0, 0, "notes.pdf", new byte[120_000]);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // With downloads limited to Wi-Fi, the page first shows the tip whose still-continue
        // button is tapped below.
        SettingProvider.setWifiDownloadOnly(true);
        // FileProvider keeps the storage roots of the test that used it first; this test's are new
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();

        SignedIn.tap(main, main.getString(R.string.space_personal));
        TransferUi.itemMenu(main, "notes.pdf", main.getString(R.string.downloaded_origin_file));
        FileDownloadActivity page = TransferUi.next(main, FileDownloadActivity.class);
        SignedIn.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("offline_wifi-tips1") != null);
        SignedIn.tap(page.getSupportFragmentManager().findFragmentByTag("offline_wifi-tips1").getView(), page.getString(R.string.still_continue));
        SignedIn.waitFor(page::isFinishing);
        // The latest toast is the message when no viewer was started after continuing.
        assertNotNull(TestUi.latestToast(), shadowOf(page).getNextStartedActivity());
        assertTrue(new File(FileDownloadManager.getSavePath("notes.pdf")).isFile());
    }
}
