/*
 * The Printer shadow replaces PrintManager.print and records each call's name, adapter and
 * attributes in a static list instead of printing. The test uploads a PNG and a minimal PDF to the
 * personal space root and chooses Print from each item's menu. It waits for each job to arrive in
 * turn. For the PDF it makes the recorded adapter write to a cache file and compares the bytes
 * with the upload.
 */
package com.cybezo.file.preview.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.cybezo.R;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.hp.mss.hpprint.adapter.HPPrintDocumentAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/** Printing a picture and a PDF from the item menu: each reaches the system's print service once its preview is loaded, the PDF as it is. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterEventProcessorTest.Printer.class)
public class PrinterEventProcessorTest {
    /** The system's print service, which Robolectric lacks: what the app hands it. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * The list is static and so outlives a single test; the test clears it first.
         */
        static final List<Object[]> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Each job is stored as name, adapter, attributes at indexes 0, 1 and 2. No PrintJob
            // is returned, so the app receives null.
            jobs.add(new Object[]{name, adapter, attributes});
            return null;
        }
    }

    /**
     * Set by ItemMenu.signIn in the test; tearDown stops the server it holds.
     */
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    @Test
    public void printsAPictureAndAPdf() throws Exception {
        Printer.jobs.clear();
        // Registers 1 << 20 blocks for the root path so the downloaded previews have room on the
        // phone.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        menu = ItemMenu.signIn();
        // Only a catalog object is given; the content matters only for the byte comparison at the
        // end.
        byte[] pdf = "%PDF-1.4\n1 0 obj\n<< /Type /Catalog >>\nendobj\ntrailer\n<< /Root 1 0 R >>\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        menu.store.putFile(menu.me, 0, 0, "photo.png", png());
        menu.store.putFile(menu.me, 0, 0, "report.pdf", pdf);
        menu.personalSpace();

        menu.choose("photo.png", R.string.print);
        SignedIn.waitFor(() -> Printer.jobs.size() == 1);
        // menu.state() is the failure message, so a missing job shows the menu's state.
        assertEquals(menu.state(), 1, Printer.jobs.size());
        assertEquals("photo.png", Printer.jobs.get(0)[0]);
        assertEquals(HPPrintDocumentAdapter.class, Printer.jobs.get(0)[1].getClass());
        // The picture must go through HPPrintDocumentAdapter on 4x6 media, unlike the PDF, whose
        // adapter is only asked to write.
        assertEquals(PrintAttributes.MediaSize.NA_INDEX_4X6, ((PrintAttributes) Printer.jobs.get(0)[2]).getMediaSize());

        menu.choose("report.pdf", R.string.print);
        SignedIn.waitFor(() -> Printer.jobs.size() == 2);
        assertEquals(menu.state(), 2, Printer.jobs.size());
        assertEquals("report.pdf", Printer.jobs.get(1)[0]);
        // onWrite is driven by hand with all pages and an empty result callback, writing into a
        // file in the cache directory.
        File out = new File(menu.main.getCacheDir(), "printed.pdf");
        ((PrintDocumentAdapter) Printer.jobs.get(1)[1]).onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                });
        // Equal bytes mean the PDF is handed to the print service unchanged.
        assertArrayEquals(pdf, Files.readAllBytes(out.toPath()));
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
