package com.cybezo.file.preview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.file.SignedIn;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Reaching a preview as a user does: the personal space, a folder, a tap on the file; and test files to preview. */
final class Previews {
    private Previews() {
    }

    /** A preview test's server replacement, with room on the phone for the files it downloads; stopped after the test. */
    static final class Served extends ExternalResource {
        private CybezoServer server;

        @Override
        protected void before() throws Exception {
            server = TestServer.start();
            ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        }

        @Override
        protected void after() {
            server.stop();
        }

        Store store() {
            return server.store();
        }
    }

    /** From the main screen into the personal space's folder, then a tap on the file: the intent of the page it starts. */
    static Intent tapFile(MainActivity main, String folder, String file) throws InterruptedException {
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, folder);
        return tapFile(main, file);
    }

    /** A tap on a file of the folder list shown: the intent of the page it starts. */
    static Intent tapFile(MainActivity main, String file) throws InterruptedException {
        SignedIn.tap(main, file);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The preview page the intent names, set up, once its container shows the file (or failed). */
    static <T extends SimpleBrowserActivity> T open(Class<T> page, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        SignedIn.waitFor(() -> container(activity) != null && container(activity).isResumed() && container(activity).getView() != null);
        return activity;
    }

    /** The container fragment that shows the file inside the preview page. */
    static Fragment container(SimpleBrowserActivity page) {
        SimpleBrowserActivity.PageFragment loader = page.getPage();
        if (loader == null || loader.getHost() == null) {
            return null;
        }
        return loader.getChildFragmentManager().getFragments().stream().findFirst().orElse(null);
    }

    /** A PDF of the given page sizes (points). */
    static byte[] pdf(int[]... pages) {
        StringBuilder kids = new StringBuilder(), objects = new StringBuilder();
        for (int i = 0; i < pages.length; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects.append(3 + i).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(pages[i][0]).append(' ')
                    .append(pages[i][1]).append("] >>\nendobj\n");
        }
        return ("%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n2 0 obj\n<< /Type /Pages /Kids [" + kids
                + "] /Count " + pages.length + " >>\nendobj\n" + objects + "trailer\n<< /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A zip of name/content pairs ("dir/" names a folder). */
    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A PNG (w x h), or a one-frame GIF when gif is set. */
    static byte[] image(int w, int h, boolean gif) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, gif ? "gif" : "png", bytes);
        return bytes.toByteArray();
    }
}
