package com.cybezo.io.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.transfer.TransportListActivity;
import com.cybezo.io.TransferUi;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A large upload paused from the transfer list asks the server where to go on when resumed, and is whole at the end. */
@RunWith(RobolectricTestRunner.class)
public class ResumedUploadTest {
    private final CybezoServer[] server = new CybezoServer[1];

    @After
    public void tearDown() {
        server[0].stop();
    }

    @Test
    public void aPausedUploadResumesFromTheServersPosition() throws Exception {
        MainActivity main = TransferUi.signIn(server);
        byte[] data = new byte[24 << 20];
        new Random(2).nextBytes(data);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
        Files.write(file.toPath(), data);
        SignedIn.tap(main, main.getString(R.string.mine));
        UploadHelper.INSTANCE.enqueue(0, file.getPath(), -1, "video.mp4");
        NewUploadRecord record = UploadHelper.INSTANCE.getRecordsByFolder(0).get(0);
        UploadHelper.INSTANCE.pause(record);
        main.findViewById(R.id.lin_transport).performClick();
        TransportListActivity list = TransferUi.next(main, TransportListActivity.class);

        SignedIn.assertShows(list, "video.mp4");
        View row = SignedIn.find(list.getWindow().getDecorView(), "video.mp4");
        while (row.findViewById(R.id.fl_state) == null) {
            row = (View) row.getParent();
        }
        View state = row.findViewById(R.id.fl_state);
        state.performClick();
        for (long end = System.currentTimeMillis() + 10_000; record.current == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        state.performClick();
        SignedIn.assertShows(list, list.getString(R.string.has_paused));
        long[] start = new long[1];
        TestUi.waitFor(() -> {
            try {
                start[0] = NetEngine.request(FileFolderApi.getStartPosition(record.uploadServer, record.uploadId,
                        record.uploadToken, record.checksum)).fetchSync().start_position;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return start[0] > 0;
        });
        assertTrue(start[0] + " of " + data.length, start[0] > 0 && start[0] <= data.length);

        state.performClick();
        TestUi.waitFor(() -> UploadState.isFinished(record.getState()));
        assertEquals(String.valueOf(record.getException()), UploadState.succeed, record.getState());
        assertEquals(data.length, TransferUi.serverFile(0, "video.mp4").size);
    }
}
