/*
 * Covers the camera route of upload. takePhoto registers a ContentProvider for the media store
 * authority, taps the given entry and takes the camera intent the app started. It then writes a
 * picture under external storage, points the provider's single query row at it, and returns
 * RESULT_OK to the main activity. From the files tab, the upload page and folder picker follow,
 * and the photo lands in the folder chosen there. From inside a folder, no picker appears and the
 * photo goes into that folder. Each test polls the server until IMG_0001.jpg is present with the
 * written length.
 */
package com.cybezo.io.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderselect.folder.FolderSelectActivity;
import com.cybezo.file.upload.UploadBusinessActivity;
import com.cybezo.io.TransferUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.FileItem;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/** A photo taken from the files tab's upload entry goes into the folder chosen after it, one from a folder's plus into that folder; the camera is the device's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TakePhotoUploadTest {
    /**
     * signIn fills this slot, and tearDown stops the server held in it.
     */
    private final CybezoServer[] server = new CybezoServer[1];

    @After
    public void tearDown() {
        server[0].stop();
    }

    /** The phone's media store: an entry for the photo to come, then the path the camera saved it at. */
    private static class MediaStoreOfTheDevice extends ContentProvider {
        /**
         * Starts as null; takePhoto sets it only after the picture is written, so a query made
         * before then gets a row with a null path.
         */
        String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Answers every insert with the given URI plus id 1 appended.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always one row with the single DATA column, whatever projection was asked for.
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{path});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static FileItem uploaded(long folderId, String name) {
        try {
            return TransferUi.serverFile(folderId, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the entry that opens the camera; the device's camera saves a picture and returns; gives the picture. */
    private static File takePhoto(MainActivity main, String tapped) throws Exception {
        // Grants camera access before the tap, and registers the provider before the camera opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MediaStoreOfTheDevice media = new MediaStoreOfTheDevice();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        SignedIn.tap(main, tapped);
        // getNextStartedActivity takes the intent off the queue; the assert's message prints the
        // intent if the action is wrong.
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(camera), MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the device's camera saves the picture where the media store entry says
        Uri entry = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(Environment.getExternalStorageDirectory(), "IMG_0001.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // The path is set after the file exists and before the result arrives, so the app's lookup
        // on return finds the written file.
        media.path = picture.getPath();
        // Delivers RESULT_OK with no data intent to main, as the camera's answer to that same
        // intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        return picture;
    }

    @Test
    public void aPhotoTakenIsUploadedIntoTheChosenFolder() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        Store.Item photos = server[0].store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, "Photos");

        // take_camera on the files tab leads to the upload page, then the folder picker.
        File picture = takePhoto(main, main.getString(R.string.take_camera));
        UploadBusinessActivity upload = TransferUi.next(main, UploadBusinessActivity.class);
        FolderSelectActivity folders = TransferUi.next(upload, FolderSelectActivity.class);
        SignedIn.tap(folders, folders.getString(R.string.space_personal));
        SignedIn.tap(folders, "Photos");
        folders.findViewById(R.id.operator_select).performClick();
        TransferUi.returnResult(upload, folders);

        TestUi.waitFor(() -> uploaded(photos.id, "IMG_0001.jpg") != null);
        assertNotNull(uploaded(photos.id, "IMG_0001.jpg"));
        // The upload must keep the picture's name and its seven-byte length.
        assertEquals(picture.length(), uploaded(photos.id, "IMG_0001.jpg").size);
    }

    @Test
    public void aPhotoTakenFromAFoldersPlusIsUploadedIntoThatFolder() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        Store.Item photos = server[0].store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, "Photos");
        // Opens Photos in the personal space, then uses the top fragment's add action, whose
        // take_photo entry is tapped in takePhoto.
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Photos");
        SignedIn.top(main).getView().findViewById(Action.add.getId()).performClick();

        File picture = takePhoto(main, main.getString(R.string.take_photo));
        // No folder picker appears on this route; the upload goes straight into the open folder.
        TestUi.waitFor(() -> uploaded(photos.id, "IMG_0001.jpg") != null);
        assertNotNull(uploaded(photos.id, "IMG_0001.jpg"));
        assertEquals(picture.length(), uploaded(photos.id, "IMG_0001.jpg").size);
    }
}
