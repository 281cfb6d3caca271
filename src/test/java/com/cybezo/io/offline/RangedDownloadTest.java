/*
 * Tests resuming a download through RxOffline with CybezoOfflineConnection against a server that
 * TestSession.signIn starts. The first 100,000 of 300,000 random bytes are written as a partial
 * temp file, a download is started with a range from that point, and the last state or error is
 * caught. The finished file must equal the whole data, so the resumed part must be exactly the
 * tail.
 */
package com.cybezo.io.offline;

import android.os.Environment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;
import com.bravilia.transfermanager.id.UrlPathIdGenerator;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.UserApi;
import com.cybezo.io.offline.rx.RxOffline;
import com.cybezo.io.offline.rx.TaskState;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.serverconfig.ServiceConfig;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A download resumed from a partial copy, as the offline handlers resume one: the server sends only the tail. */
@RunWith(RobolectricTestRunner.class)
public class RangedDownloadTest {
    private CybezoServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        // Registers free space on external storage so download checks for room pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aResumedDownloadReceivesTheTail() throws Exception {
        byte[] data = new byte[300_000];
        // A fixed seed makes the same 300,000 bytes each run.
        new Random(7).nextBytes(data);
        long userId = NetEngine.request(UserApi.getAccountInfo()).fetchSync().getId();
        Store.Item file = server.store().putFile(userId, 0, 0, "movie.bin", data);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        int head = 100_000;
        // The partial copy sits under the name with _temp added, in the folder the download writes
        // to.
        Files.write(new File(dir, "movie.bin_temp").toPath(), Arrays.copyOf(data, head));

        String url = ServiceConfig.getDownloadUrl() + "/" + file.id;
        DownloadManager manager = new DownloadManager.Builder().connectionFactory(new CybezoOfflineConnection.Factory())
                .cacheHandler(new NoCacheHandler()).build();
        AtomicReference<Object> last = new AtomicReference<>();
        // The range starts at the partial copy's length and ends at the file's length, so 200,000
        // bytes are asked for.
        new RxOffline(manager).offline(url, dir.getPath(), "movie.bin", new DownloadConfig.Builder()
                .withRange(head, data.length).withIdGenerator(new UrlPathIdGenerator(url, dir + "/movie.bin")).build())
                .subscribe(last::set, last::set);
        // Waits for an error or a TaskState with state 3, the state the assertion below requires.
        TestUi.waitFor(() -> last.get() instanceof Throwable || last.get() != null && ((TaskState) last.get()).getState() == 3);
        if (last.get() instanceof Throwable) {
            throw new AssertionError(last.get());
        }
        assertEquals(3, ((TaskState) last.get()).getState());
        // The finished file is the 100,000-byte head kept from before plus the received tail,
        // matching all 300,000 bytes.
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "movie.bin").toPath()));
    }
}
