/*
 * Opens a file through a share link: a colleague in the same enterprise uploads a picture and
 * creates a public link through the server's API, the link is handed to the app's router, and the
 * share info page's view button opens the picture in the simple browser. Each started activity is
 * read from the application's shadow and built by hand, in that order: main screen, router, share
 * page, preview. The server is started by the sign-in and stopped in tearDown.
 */
package com.cybezo.file.preview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.process.share.ReceiverShareInfoActivity;
import com.cybezo.router.RouterActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A file opened from a link: a colleague's share link handed to the app, its file previewed through the link. */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aShareLinkOpenedInTheAppPreviewsItsFile() throws Exception {
        // Signs in and keeps the started server, which tearDown stops.
        server = TestSession.signIn();
        // Registers 1 << 20 blocks for each of the three block counts of "/", so the app sees room
        // on the device.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Application app = RuntimeEnvironment.getApplication();
        // The sign-in has started the main screen; it is built so the app is on its home when the
        // link comes in.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Store st = server.store();
        // The sharer is a second user in the signed-in user's enterprise.
        Store.User sharer = st.addUser(AppDataCache.getUserInfo().getEnterprise_id(), "sharer@example.com", "Sharer", "pw");
        Store.Item photo = st.putFile(sharer.id, 0, 0, "photo.png", Previews.image(40, 30, false));
        // The link is created through the server's HTTP API as the sharer would, not through the
        // app.
        HttpURLConnection c = (HttpURLConnection) new URL(ServiceConfig.getApiUrl() + "/share_link/create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The request carries the token of a sign-in as the sharer, so the link belongs to the
        // sharer.
        c.setRequestProperty("Auth-Token", st.signIn(sharer.id).token);
        c.setRequestProperty("Content-Type", "application/json");
        // The body names the file as "file_" followed by its id and asks for public access.
        c.getOutputStream().write(("{\"item_typed_id\":\"file_" + photo.id + "\",\"access\":\"public\"}").getBytes(StandardCharsets.UTF_8));
        // The link object sits under "process" and then "share_link" in the reply; a missing key
        // makes getAsJsonObject return null and the next step fail.
        JsonObject link = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("process").getAsJsonObject("share_link");

        // the link tapped somewhere outside the app: Android hands it to the app's router
        Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.get("open_share_full_url").getAsString()))).setup();
        // The router has started the share info page, which is built from that intent.
        ReceiverShareInfoActivity share = Robolectric.buildActivity(ReceiverShareInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The share content shows only once the link has been resolved with the server.
        TestUi.waitFor(() -> share.findViewById(R.id.share_content).getVisibility() == View.VISIBLE);
        share.findViewById(R.id.viewfile).performClick();
        SimpleBrowserActivity preview = Previews.open(SimpleBrowserActivity.class, shadowOf(app).getNextStartedActivity());
        // The failure message prints the container found, so a wrong fragment type shows what was
        // opened.
        assertTrue(String.valueOf(Previews.container(preview)), Previews.container(preview) instanceof ImageDecoderFragment);
        ViewGroup image = Previews.container(preview).getView().findViewById(R.id.imageContent);
        // The image view is added once the picture has loaded through the link.
        TestUi.waitFor(() -> image.getChildCount() > 0);
        assertTrue(image.getChildCount() > 0);
    }
}
