package com.cybezo.file.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.decoder.webcontainer.WebPreviewFragment;
import com.cybezo.file.SignedIn;
import com.cybezo.net.NetworkManager;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Editing a file online from a folder list (the enterprise allows it): the editor's address fetched and loaded in the web view, signed in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineEditTest {
    private CybezoServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCoEditableFileOpensItsEditorInTheWebView() throws Exception {
        Store st = server.store();
        st.enterpriseByDomain("demo").collabEditEnabled = true;
        long me = SignedIn.signIn();
        Store.Item docs = st.createFolder(me, 0, 0, "Drafts");
        st.putFile(me, docs.id, 0, "notes.txt", "first <draft>".getBytes(StandardCharsets.UTF_8));
        MainActivity main = SignedIn.mainScreen();

        Intent started = Previews.tapFile(main, "Drafts", "notes.txt");
        assertEquals(CoEditActivity.class.getName(), started.getComponent().getClassName());
        CoEditActivity editor = Previews.open(CoEditActivity.class, started);
        WebPreviewFragment web = (WebPreviewFragment) Previews.container(editor);
        WebView view = web.getView().findViewById(R.id.wv_preview);
        SignedIn.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("/collab_edit/page/"));
        assertEquals(NetworkManager.getAuthToken(), shadowOf(view).getLastAdditionalHttpHeaders().get("Auth-Token"));
        try (InputStream page = new URL(url).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h1>notes.txt</h1>") && html.contains("first &lt;draft&gt;</textarea>"));
        }
    }
}
