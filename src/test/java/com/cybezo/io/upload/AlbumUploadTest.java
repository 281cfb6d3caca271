/*
 * Covers the album route of upload. A picture is written under external storage, and a
 * ContentProvider registered under the media store's authority answers every query with one row
 * describing it. The test taps the photo entry, which opens the upload page and then the album
 * page. It picks the first grid cell, goes next, and hands the album's result back to the upload
 * page. It then chooses Photos in the folder picker and returns that result too. Finally it polls
 * the server until the file is in Photos with the written length. The screen is configured 1200dp
 * tall.
 */
package com.cybezo.io.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.base.imagechoose.ImageSelectedActivity;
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

/** A picture picked from the phone's album on the files tab's upload entry goes into the folder chosen after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AlbumUploadTest {
    /**
     * Filled by signIn and stopped by tearDown after every test.
     */
    private final CybezoServer[] server = new CybezoServer[1];

    @After
    public void tearDown() {
        server[0].stop();
    }

    /** The phone's media store: one picture in the camera folder. */
    private static class AlbumOfTheDevice extends ContentProvider {
        /**
         * The file whose path, modified time and length the single row reports.
         */
        private final File picture;

        AlbumOfTheDevice(File picture) {
            this.picture = picture;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, but the row's values come
            // in a fixed order: id 1, path, MIME type, seconds, length and media type.
            // MatrixCursor.addRow throws if the projection does not have exactly six columns, and
            // any other column order would pair names with the wrong values.
            MatrixCursor rows = new MatrixCursor(projection);
            // lastModified is in milliseconds, so dividing by 1000 gives seconds; for example,
            // 12,345 becomes 12.
            rows.addRow(new Object[]{1, picture.getPath(), "image/jpeg", picture.lastModified() / 1000, picture.length(),
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Gives the same type for every URI.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing here; they return null or 0.
            return null;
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

    /**
     * serverFile throws checked exceptions, which a waitFor lambda cannot pass on, so any failure
     * is rethrown as an AssertionError.
     */
    private static FileItem uploaded(long folderId) {
        try {
            return TransferUi.serverFile(folderId, "IMG_2001.jpg");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPictureFromTheAlbumGoesIntoTheChosenFolder() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        // Grants read access before the album opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Store.Item photos = server[0].store().createFolder(AppDataCache.getUserInfo().getId(), 0, 0, "Photos");
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_2001.jpg");
        // mkdirs creates DCIM/Camera first; without it, Files.write would fail because the parent
        // directory does not exist.
        picture.getParentFile().mkdirs();
        // These seven bytes are the file's whole content; the final check compares the uploaded
        // size against this length.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 4, 5, 6, (byte) 0xFF, (byte) 0xD9});
        // Registering this provider for MediaStore.AUTHORITY sends the app's media store queries
        // to it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AlbumOfTheDevice(picture));

        SignedIn.tap(main, main.getString(R.string.photo));
        UploadBusinessActivity upload = TransferUi.next(main, UploadBusinessActivity.class);
        // The upload page itself starts the album page, so the album is looked up as the next
        // activity after upload.
        ImageSelectedActivity album = TransferUi.next(upload, ImageSelectedActivity.class);
        GridView grid = album.findViewById(R.id.id_gridView);
        // The grid is filled some time after the page opens, so the test waits for a child before
        // clicking the first cell.
        SignedIn.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        SignedIn.tap(album, album.getString(R.string.next));
        // Hands the album's result back to the upload page, which then starts the folder picker.
        TransferUi.returnResult(upload, album);

        FolderSelectActivity folders = TransferUi.next(upload, FolderSelectActivity.class);
        SignedIn.tap(folders, folders.getString(R.string.space_personal));
        SignedIn.tap(folders, "Photos");
        // operator_select confirms the folder that is currently open, Photos.
        folders.findViewById(R.id.operator_select).performClick();
        TransferUi.returnResult(upload, folders);

        TestUi.waitFor(() -> uploaded(photos.id) != null);
        assertNotNull(uploaded(photos.id));
        // The size on the server must match the seven bytes written.
        assertEquals(picture.length(), uploaded(photos.id).size);
    }
}
