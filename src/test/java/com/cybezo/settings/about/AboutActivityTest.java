/*
 * Signs in, then drives the about page in two tests. The first checks the version text, opens
 * feedback from it, and checks that the mail link starts a send-to intent for the feedback
 * address. The second offers an app package on the server and opens the QR page. It decodes the
 * drawn QR image to a link, checks the link against the API host, and downloads from that link to
 * compare the bytes. It then opens the share sheet and clicks the item that copies the page link.
 * That link is checked on the clipboard and in the toast.
 */
package com.cybezo.settings.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.settings.FeedbackActivity;
import com.cybezo.settings.SettingsUi;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cybezo.server.CybezoServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About: the version, feedback by mail, and the QR code that downloads the app, whose page link is shared. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private CybezoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Signing in comes first, so every page opened later has a session and a server to reach.
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheVersionAndSendsFeedbackByMail() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label shows "V " followed by the app's version name.
        assertEquals("V 1.0.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.btnFeedback).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        page.findViewById(R.id.tvEmail).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent's data is mailto: followed by exactly the address kept in the app's
        // strings.
        assertEquals("mailto:" + page.getString(R.string.garvonix_email), mail.getDataString());
    }

    @Test
    public void theQrCodeDownloadsTheAppAndThePageLinkIsShared() throws Exception {
        byte[] apk = "an android package".getBytes("UTF-8");
        // Offers version 1.0.2, with version code 2, carrying these bytes, so the download link
        // has something to serve.
        server.store().offerApp("1.0.2", 2, apk);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The download row starts the QR page, which is then built from that intent.
        about.findViewById(R.id.ll_download).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        QCodeDownloadActivity page = Robolectric.buildActivity(QCodeDownloadActivity.class, open).setup().get();
        ImageView qr = page.findViewById(R.id.ivQCode);
        // The placeholder is kept so the wait can notice the moment the generated code replaces
        // it.
        Drawable placeholder = qr.getDrawable();
        TestUi.waitFor(() -> qr.getDrawable() != placeholder);

        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The bitmap's ARGB pixels are copied into an int array, the form RGBLuminanceSource
        // reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells ZXing the image holds only the code with no border or skew, so it
        // reads the bitmap as drawn.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The code points to the latest APK under the API host.
        assertEquals(ServiceConfig.getApiHost() + "app/android/cloudapp_v2/cloudapp_v2-android-latest.apk", link);
        // Fetching the link proves the server serves the offered package at that exact address.
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(apk, in.readAllBytes());
        }

        SettingsUi.tap(page.getWindow().getDecorView(), "more");
        // The share sheet appears asynchronously, so its grid is polled for.
        TestUi.waitFor(() -> page.getWindow().getDecorView().findViewById(R.id.grid_share_file) != null);
        GridView share = page.getWindow().getDecorView().findViewById(R.id.grid_share_file);
        // The grid gets a measured size and a layout before an item view is made and clicked.
        share.measure(0, 0);
        share.layout(0, 0, 1000, 1000);
        // The fourth item, at position 3, is clicked; the assertions below expect it to copy the
        // link.
        share.performItemClick(share.getAdapter().getView(3, null, share), 3, 3);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // What gets copied is the host's mobile page, not the APK link held in the code.
        assertEquals(ServiceConfig.getApiHost() + "mobile", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String copied = page.getString(R.string.invite_link_cppy_to_clipboard);
        TestUi.waitFor(() -> TestUi.latestToast().contains(copied));
        assertTrue(TestUi.latestToast().contains(copied));
    }
}
