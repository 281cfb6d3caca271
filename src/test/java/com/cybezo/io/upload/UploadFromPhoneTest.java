/*
 * Covers the phone-storage route of upload. pickReportIntoDocs taps select file, picks report.pdf
 * in the file picker, chooses Docs in the folder picker and returns the upload page. The first
 * test checks the result code, the file on the server and the Docs listing. The second sets
 * Wi-Fi-only and a connected mobile network, then checks that a dialog tagged uploadFile appears
 * with no record queued, and that cancelling it queues nothing and keeps the page open. tearDown
 * clears the setting after each test.
 */
package com.cybezo.io.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.filepicker.FilePickerActivity;
import com.cybezo.file.folderselect.folder.FolderSelectActivity;
import com.cybezo.file.upload.UploadBusinessActivity;
import com.cybezo.io.TransferUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Files picked from the phone's storage on the files tab's upload entry go into the folder chosen after them; on mobile data with Wi-Fi-only set, the upload asks first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UploadFromPhoneTest {
    /**
     * signIn fills this slot, and tearDown stops the server held in it.
     */
    private final CybezoServer[] server = new CybezoServer[1];

    @After
    public void tearDown() {
        // Wi-Fi-only is set back to false after every test, pass or fail, since the second test
        // turns it on.
        SettingProvider.setWifiDownloadOnly(false);
        server[0].stop();
    }

    /**
     * serverFile throws checked exceptions, which a waitFor lambda cannot pass on, so any failure
     * is rethrown as an AssertionError.
     */
    private static FileItem uploaded(long folderId) {
        try {
            return TransferUi.serverFile(folderId, "report.pdf");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** From the files tab: select file, report.pdf in the phone's storage, then the folder Docs; gives the upload page. */
    private static UploadBusinessActivity pickReportIntoDocs(MainActivity main) throws Exception {
        SignedIn.tap(main, main.getString(R.string.select_file));
        UploadBusinessActivity upload = TransferUi.next(main, UploadBusinessActivity.class);
        // The upload page starts the file picker itself, so the picker is found as the upload
        // page's next activity.
        FilePickerActivity picker = TransferUi.next(upload, FilePickerActivity.class);
        SignedIn.tap(picker, "report.pdf");
        SignedIn.tap(picker, picker.getString(R.string.next));
        TransferUi.returnResult(upload, picker);

        FolderSelectActivity folders = TransferUi.next(upload, FolderSelectActivity.class);
        SignedIn.tap(folders, folders.getString(R.string.space_personal));
        SignedIn.tap(folders, "Docs");
        folders.findViewById(R.id.operator_select).performClick();
        // Hands Docs back to the upload page, which then either uploads or asks first.
        TransferUi.returnResult(upload, folders);
        // Returns the upload page so the caller can check its result code or its dialog.
        return upload;
    }

    @Test
    public void aPickedFileGoesIntoTheChosenFolder() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        Store.Item docs = server[0].store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, "Docs");
        byte[] data = new byte[50_000];
        // 50,000 bytes from a Random seeded with 1, so every run writes the same content.
        new Random(1).nextBytes(data);
        Files.write(new File(Environment.getExternalStorageDirectory(), "report.pdf").toPath(), data);

        UploadBusinessActivity upload = pickReportIntoDocs(main);
        // The upload page set RESULT_OK once the folder was chosen.
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        TestUi.waitFor(() -> uploaded(docs.id) != null);
        assertEquals(data.length, uploaded(docs.id).size);
        // Opens Docs in the app to check that the uploaded file is listed there too.
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Docs");
        SignedIn.assertShows(main, "report.pdf");
    }

    @Test
    public void onMobileDataWithWifiOnlySetTheUploadAsksFirst() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        Store.Item docs = server[0].store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, "Docs");
        Files.write(new File(Environment.getExternalStorageDirectory(), "report.pdf").toPath(), new byte[10]);
        // Wi-Fi-only is on while the active network is a connected mobile one, so the upload must
        // not start unasked.
        SettingProvider.setWifiDownloadOnly(true);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        UploadBusinessActivity upload = pickReportIntoDocs(main);
        // The question is the dialog fragment tagged uploadFile on the upload page.
        DialogFragment ask = (DialogFragment) upload.getSupportFragmentManager().findFragmentByTag("uploadFile");
        // Nothing is queued for Docs before the question is answered.
        assertTrue(UploadHelper.INSTANCE.getRecordsByFolder(docs.id).isEmpty());
        SignedIn.tap(ask.getView(), upload.getString(R.string.cancel));
        // Cancelling queues nothing and leaves the upload page open.
        assertTrue(UploadHelper.INSTANCE.getRecordsByFolder(docs.id).isEmpty());
        assertFalse(upload.isFinishing());
    }
}
