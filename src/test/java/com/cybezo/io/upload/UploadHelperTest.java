/*
 * Checks that a file uploaded into the personal space, whether sent whole or paused part way and
 * then resumed, comes back with the same bytes when it is downloaded. setUp signs in against a
 * local test server and starts the upload helper's singleton queue, which must be running before
 * anything is enqueued. Each test writes generated data to the app's cache directory, enqueues it,
 * and finds its record by the saved path. It then waits on that record's state and downloads the
 * resulting item through the file download manager. Finally it compares the downloaded bytes with
 * the originals, and tearDown stops the server.
 */
package com.cybezo.io.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.preview.exportfile.FileDownloadManager;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Uploads into the personal space, whole or resumed after a pause, come back unchanged through the file download. */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {
    private CybezoServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        // External storage is given 100_000 blocks in total, free and available, so any free-space
        // query on it finds room instead of zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // as on a phone, the queue is up (its stored records read back) before a page offers an upload
        UploadHelper.INSTANCE.start();
        // The started queue has no completion signal here, so the wait simply lasts until one
        // second of wall-clock time has passed.
        long ready = System.currentTimeMillis() + 1000;
        TestUi.waitFor(() -> System.currentTimeMillis() > ready);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Seeding Random with the size gives the same bytes for the same size on every run, so a
     * failed comparison can be reproduced.
     */
    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /**
     * Writes the data under the given name, enqueues the file, and returns the first queued record
     * whose fileSavePath equals the written path. If none matches, it throws AssertionError with
     * "not queued", which fails the test.
     */
    private static NewUploadRecord upload(byte[] data, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        UploadHelper.INSTANCE.enqueue(0, file.getPath(), -1, name);
        for (NewUploadRecord record : UploadHelper.INSTANCE.getRecords()) {
            if (record.fileSavePath.equals(file.getPath())) {
                return record;
            }
        }
        throw new AssertionError("not queued");
    }

    /**
     * Blocks until the record's state is finished, then requires that state to be succeed. The
     * record's exception text is the assertion message, so a failed upload reports its cause. It
     * returns the uploaded item the record now holds.
     */
    private static FileItem succeeded(NewUploadRecord record) throws Exception {
        TestUi.waitFor(() -> UploadState.isFinished(record.getState()));
        assertEquals(String.valueOf(record.getException()), UploadState.succeed, record.getState());
        return record.fileItem;
    }

    /**
     * onSuccess stores the URL string and onError stores the exception, so the wait ends on either
     * outcome. The instanceof String check then turns a download error into a failure that prints
     * it. On success, the bytes are read back from the save path derived from the "downloaded-"
     * name.
     */
    private static byte[] download(FileItem item) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        String name = "downloaded-" + item.name;
        FileDownloadManager.getInstance().download(item, name, "", new FileDownloadManager.CallBack() {
            public void onSuccess(String url) {
                result.set(url);
            }

            public void onProgress(long max, long progress) {
            }

            public void onError(Exception e) {
                result.set(e);
            }

            public void onCancel() {
            }
        });
        TestUi.waitFor(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof String);
        return Files.readAllBytes(Paths.get(FileDownloadManager.getSavePath(name)));
    }

    @Test
    public void aDirectUploadComesBackByteForByte() throws Exception {
        byte[] data = bytes(200_000);
        NewUploadRecord record = upload(data, "direct.bin");
        assertEquals("direct.bin", succeeded(record).name);
        assertArrayEquals(data, download(record.fileItem));
    }

    @Test
    public void anUploadPausedAndResumedComesBackByteForByte() throws Exception {
        // 4 << 20 is 4,194,304 bytes. The upload must still be in progress when the loop below
        // sees record.current move past 0.
        byte[] data = bytes(4 << 20);
        NewUploadRecord record = upload(data, "two-parts.bin");
        // Runs the main looper for up to ten seconds, until the record reports some bytes sent. If
        // the limit passes first, the loop ends and the assertions below decide.
        for (long end = System.currentTimeMillis() + 10_000; record.current == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        UploadHelper.INSTANCE.pause(record);
        AtomicReference<Long> received = new AtomicReference<>(0L);
        // Polls the server for the offset at which the paused upload would continue, until the
        // offset is positive. A request failure is rethrown as AssertionError, so the wait fails
        // instead of retrying forever on an error.
        TestUi.waitFor(() -> {
            try {
                received.set(NetEngine.request(FileFolderApi.getStartPosition(record.uploadServer, record.uploadId,
                        record.uploadToken, record.checksum)).fetchSync().start_position);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return received.get() > 0;
        });
        // The offset must lie strictly inside the file. For example, 2097152 of 4194304 passes,
        // while 0 or 4194304 would mean nothing was kept or nothing was left.
        assertTrue(received.get() + " of " + data.length, received.get() > 0 && received.get() < data.length);

        // Calling upload on the same record continues it from the server's offset. The full
        // download must still equal every original byte.
        UploadHelper.INSTANCE.upload(record);
        assertArrayEquals(data, download(succeeded(record)));
    }
}
