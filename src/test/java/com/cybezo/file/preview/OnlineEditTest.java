/*
 * Each test seeds the server that the Previews.Served rule starts, signs in, opens the main screen
 * and taps a file through the personal space into a folder. It then opens the preview page that
 * the tap started and waits until that page's web view has been given an address. From the view's
 * Robolectric shadow it checks the loaded URL and the extra headers. It fetches that URL over HTTP
 * to check the served HTML. The WPS test also calls the page's JavaScript bridge itself, then
 * waits for the server's action log to record the finished preview.
 */
package com.cybezo.file.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.decoder.webcontainer.WebPreviewFragment;
import com.cybezo.file.SignedIn;
import com.cybezo.io.preview.handler.WpsCallback;
import com.cybezo.net.NetworkManager;

import cybezo.server.Store;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Web-based previews from a folder list: editing a file online (the enterprise allows it), an Office document in WPS's
 * viewer, a diagram in the flowchart app; each address fetched and loaded in the web view, signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineEditTest {
    /**
     * The rule starts a fresh server for each test and registers the root path with 1 << 20
     * (1,048,576) total, free and available blocks, so downloads have room. It stops the server
     * after the test.
     */
    @Rule
    public final Previews.Served server = new Previews.Served();

    @Test
    public void aCoEditableFileOpensItsEditorInTheWebView() throws Exception {
        Store st = server.store();
        // The enterprise flag is set on the store before sign-in and the main screen, so
        // everything the app fetches from the server afterwards sees co-editing allowed.
        st.enterpriseByDomain("demo").collabEditEnabled = true;
        long me = SignedIn.signIn();
        Store.Item docs = st.createFolder(me, 0, 0, "Drafts");
        // The angle brackets in the content let the final check see them escaped as &lt; and &gt;
        // inside the editor's textarea.
        st.putFile(me, docs.id, 0, "notes.txt", "first <draft>".getBytes(StandardCharsets.UTF_8));
        MainActivity main = SignedIn.mainScreen();

        Intent started = Previews.tapFile(main, "Drafts", "notes.txt");
        // The tap must start CoEditActivity rather than the plain preview page, which is what the
        // other two tests get.
        assertEquals(CoEditActivity.class.getName(), started.getComponent().getClassName());
        CoEditActivity editor = Previews.open(CoEditActivity.class, started);
        WebPreviewFragment web = (WebPreviewFragment) Previews.container(editor);
        WebView view = web.getView().findViewById(R.id.wv_preview);
        // The address is loaded after the fragment appears, so the test waits for the shadow to
        // report one before reading it.
        SignedIn.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("/collab_edit/page/"));
        // The load must carry the same Auth-Token that the network layer holds, passed as an extra
        // HTTP header of the web view.
        assertEquals(NetworkManager.getAuthToken(), shadowOf(view).getLastAdditionalHttpHeaders().get("Auth-Token"));
        // This fetch sends no extra headers, unlike the fetch helper below; the page is read as
        // the server answers a bare request.
        try (InputStream page = new URL(url).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h1>notes.txt</h1>") && html.contains("first &lt;draft&gt;</textarea>"));
        }
    }

    @Test
    public void anOfficeDocumentOpensInTheWpsViewerWhosePageReportsHowItWent() throws Exception {
        Store st = server.store();
        st.enterpriseByDomain("demo").wpsPreviewEnabled = true;
        long me = SignedIn.signIn();
        Store.Item reports = st.createFolder(me, 0, 0, "Reports");
        Store.Item doc = st.putFile(me, reports.id, 0, "plan.docx",
                Previews.zip("word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>Quarterly plan</w:t></w:r></w:p></w:body></w:document>"));
        MainActivity main = SignedIn.mainScreen();

        // the document is a pdf by its own category: WPS comes from the preview kinds the main screen fetched at its start
        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Reports", "plan.docx"));
        WebView view = webView(page);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("/file/wps_view/"));
        String html = fetch(url, view);
        // The page must show the document's text and contain a script call to WpsCallback.onResult
        // with 'success'.
        assertTrue(html, html.contains("<pre>Quarterly plan</pre>") && html.contains("WpsCallback.onResult('success'"));
        // what the page's script does once it shows the document: the app logs the preview as done
        ((WpsCallback) shadowOf(view).getJavascriptInterface(WpsCallback.TAG_NAME)).onResult(WpsCallback.SUCCESS, "");
        // The same supplier serves the wait and the final assert. It matches the entry by
        // comparing the item id as a string: a doc.id of 42 must equal a typed_id of "42".
        java.util.function.BooleanSupplier logged = () -> st.actionLog.stream().anyMatch(e -> "preview_complete".equals(e.get("action").getAsString())
                && String.valueOf(doc.id).equals(e.get("typed_id").getAsString()));
        SignedIn.waitFor(logged);
        // The whole action log is the failure message, so a missing or mistyped entry shows what
        // was recorded instead.
        assertTrue(st.actionLog.toString(), logged.getAsBoolean());
    }

    @Test
    public void aDiagramOpensInTheFlowchartApp() throws Exception {
        // No enterprise flag is set here: a .drawio file reaches the app-store address without
        // one.
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item charts = st.createFolder(me, 0, 0, "Charts");
        st.putFile(me, charts.id, 0, "flow.drawio", "<mxfile><diagram>start</diagram></mxfile>".getBytes(StandardCharsets.UTF_8));
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Charts", "flow.drawio"));
        WebView view = webView(page);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("app_store/enter_by_id"));
        String html = fetch(url, view);
        // The diagram's XML must appear HTML-escaped inside a pre element of class mxgraph, under
        // the file name as heading.
        assertTrue(html, html.contains("<h1>flow.drawio</h1><pre class=mxgraph>&lt;mxfile&gt;&lt;diagram&gt;start"));
    }

    /** The web view of the preview page, once it was given an address. */
    private static WebView webView(SimpleBrowserActivity page) throws InterruptedException {
        // The cast fails with ClassCastException if the page chose a container other than the web
        // one.
        WebView view = ((WebPreviewFragment) Previews.container(page)).getView().findViewById(R.id.wv_preview);
        SignedIn.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        return view;
    }

    /** The page at url, asked for with the headers the web view sends. */
    private static String fetch(String url, WebView view) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Each extra header of the web view's last load, such as Auth-Token, is copied onto the
        // request, so the server sees the same credentials.
        shadowOf(view).getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
        // HttpURLConnection.getInputStream throws for error statuses, so a 4xx or 5xx answer fails
        // the test instead of returning an error page.
        try (InputStream page = c.getInputStream()) {
            return new String(page.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
