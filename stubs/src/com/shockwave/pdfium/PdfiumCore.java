// A plain stand-in for PdfiumCore (com.github.barteksc:pdfium-android), whose renderer is native code that doesn't
// load on the JVM: it reads the page count and page sizes from the PDF file's page objects and draws every page as a
// blank white page. It has no links, and can't check a password (an encrypted file without one is refused).
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    /** The page sizes in points of each open document. */
    private final Map<PdfDocument, List<float[]>> pages = new HashMap<>();
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        if (text.contains("/Encrypt") && password == null) {
            throw new PdfPasswordException("Password required or incorrect password.");
        }
        Matcher inherited = MEDIA_BOX.matcher(text);
        float[] fallback = inherited.find() ? box(inherited) : new float[]{612, 792};
        List<float[]> sizes = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int start = Math.max(0, text.lastIndexOf(" obj", page.start()));
            int end = text.indexOf("endobj", page.end());
            Matcher own = MEDIA_BOX.matcher(text.substring(start, end < 0 ? text.length() : end));
            sizes.add(own.find() ? box(own) : fallback);
        }
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        pages.put(document, sizes);
        return document;
    }

    private static float[] box(Matcher m) {
        return new float[]{Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
                Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))};
    }

    public int getPageCount(PdfDocument doc) {
        return pages.get(doc).size();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount(doc)) {
            throw new IllegalArgumentException("no page " + pageIndex);
        }
        doc.mNativePagesPtr.put(pageIndex, (long) pageIndex + 1);
        return pageIndex + 1;
    }

    /** The page's size in pixels at the screen's density, as pdfium gives it. */
    public Size getPageSize(PdfDocument doc, int index) {
        float[] points = pages.get(doc).get(index);
        return new Size(Math.round(points[0] * dpi / 72f), Math.round(points[1] * dpi / 72f));
    }

    /** A blank white page. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** Page coordinates (points, from the bottom left) to the page drawn at startX, startY in sizeX x sizeY pixels. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
        float[] points = pages.get(doc).get(pageIndex);
        float sx = sizeX / points[0], sy = sizeY / points[1];
        RectF mapped = new RectF(startX + coords.left * sx, startY + (points[1] - coords.top) * sy,
                startX + coords.right * sx, startY + (points[1] - coords.bottom) * sy);
        mapped.sort();
        return mapped;
    }

    public void closeDocument(PdfDocument doc) {
        pages.remove(doc);
        try {
            if (doc.parcelFileDescriptor != null) {
                doc.parcelFileDescriptor.close();
            }
        } catch (IOException ignored) {
        }
    }
}
