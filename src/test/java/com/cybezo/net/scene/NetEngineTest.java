/*
 * Sends each kind of request through NetEngine to the local server: a GET with query parameters, a
 * JSON POST, a form POST, a multipart POST with a file, and one that the server answers with an
 * error. Each test checks the parsed answer, or reads back what the server kept. setUp stores one
 * file so the comment and file requests have an item to act on.
 */
package com.cybezo.net.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.CommentApi;
import com.cybezo.api.DepartmentApi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.UserApi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.serverconfig.ServiceConfig;

import cybezo.server.CybezoServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request engine against the server replacement: each kind of request, its answer and an error answer. */
@RunWith(RobolectricTestRunner.class)
public class NetEngineTest {
    /**
     * The local server, started for each test in setUp and stopped in tearDown.
     */
    private CybezoServer server;
    /**
     * The id of the file that setUp stores; the comment and file requests point at it.
     */
    private long fileId;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        long me = AppDataCache.getUserInfo().getId();
        // Stores a one-byte file in the user's root folder, id 0, and keeps only its id.
        fileId = server.store().putFile(me, 0, 0, "plan.txt", new byte[]{1}).id;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aGetSendsItsQueryParameters() throws Exception {
        // fetchSync blocks until the parsed answer arrives, so the asserts can follow right away.
        DataTypes.DepartmentSearchBundle found = NetEngine.request(DepartmentApi.searchDepartments("Sales")).fetchSync();
        assertEquals(1, found.departments.size());
        assertEquals("Sales", found.departments.get(0).getName());
        // The search term matches a department but no user.
        assertTrue(found.users.isEmpty());
    }

    @Test
    public void aJsonPostChangesWhatTheServerKeeps() throws Exception {
        assertTrue(NetEngine.request(UserApi.editName("Dana Demo")).fetchSync().success);
        // Reading the account back confirms the server kept the new name, not just that it
        // answered success.
        assertEquals("Dana Demo", NetEngine.request(UserApi.getAccountInfo()).fetchSync().getName());
    }

    @Test
    public void aFormPostIsKeptAndAnsweredAsTheComment() throws Exception {
        // With no voice path, the comment goes out as a plain form post.
        DataTypes.CreateCommentResponse sent = NetEngine.request(CommentApi.createComment(fileId, "Looks good", null, 0, false)).fetchSync();
        assertEquals("Looks good", sent.content);
        assertEquals(fileId, sent.item_id);
        DataTypes.CommentItemBundle all = NetEngine.request(CommentApi.getFileComments(fileId, 0)).fetchSync();
        // The fetched comment list starts with the comment just sent.
        assertEquals(sent.id, all.comments.get(0).id);
    }

    @Test
    public void aMultipartPostCarriesItsFile() throws Exception {
        File voice = File.createTempFile("voice", ".mp3");
        byte[] sound = {7, 8, 9, 10};
        Files.write(voice.toPath(), sound);
        // A voice file path makes the request a multipart one; the 3 is the stated voice length,
        // which the server echoes back.
        DataTypes.CreateCommentResponse sent = NetEngine.request(CommentApi.createComment(fileId, "", voice.getPath(), 3, false)).fetchSync();
        assertTrue(sent.is_voice);
        assertEquals(3, sent.voice_length);
        // Downloads the stored voice through NetUtils, outside NetEngine; try-with-resources
        // closes the response.
        try (Response voiceDownload = NetUtils.execute(ServiceConfig.getVersionedApiUrl(1) + "/comment/voice_download/" + sent.id, 0, 0)) {
            assertArrayEquals(sound, voiceDownload.body().bytes());
        }
    }

    @Test
    public void anErrorAnswerReachesTheCallbackAsNetworkException() throws Exception {
        AtomicReference<Exception> error = new AtomicReference<>();
        // 1000 past the only file this setup stores; the server answers with an error, and enqueue
        // delivers it on the callback.
        NetEngine.request(FileFolderApi.getFileInfo(fileId + 1000)).enqueue(new NetCallBack<FileItem>() {
            @Override
            public void onSuccess(FileItem response) {
            }

            @Override
            public void onError(Exception e) {
                error.set(e);
            }
        });
        // enqueue returns at once, so the test polls until the callback has stored the error.
        TestUi.waitFor(() -> error.get() != null);
        NetworkException e = (NetworkException) error.get();
        // A 404 answer becomes a NetworkException with type resource_not_found and code 404.
        assertEquals(NetworkException.NetExcep.resource_not_found, e.getExceptionType());
        assertEquals(404, e.getCode());
    }
}
