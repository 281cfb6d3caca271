package com.cybezo.decoder.pdf.source;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseBooleanArray;

import com.cybezo.decoder.pdf.exception.PageRenderingException;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An open PDF document, whatever it is read from. Pdfium is not made for use from several threads,
 * so every call into it holds this object's lock. Page sizes are in points (1/72 inch).
 */
public abstract class AbsPdfFile {
    protected final PdfiumCore core;
    private PdfDocument document;
    private final List<Size> pageSizes = new ArrayList<>();
    private final SparseBooleanArray openedPages = new SparseBooleanArray();

    protected AbsPdfFile(PdfiumCore core) {
        this.core = core;
    }

    /**
     * Opens the document from its source; a wrong or missing password throws
     * com.shockwave.pdfium.PdfPasswordException.
     */
    protected abstract PdfDocument openDocument(PdfiumCore core) throws IOException;

    public synchronized void open() throws IOException {
        if (document != null) {
            return;
        }
        document = openDocument(core);
        int count = core.getPageCount(document);
        pageSizes.clear();
        for (int i = 0; i < count; i++) {
            pageSizes.add(core.getPageSize(document, i));
        }
    }

    public synchronized int getPageCount() {
        return pageSizes.size();
    }

    public synchronized Size getPageSize(int page) {
        return pageSizes.get(page);
    }

    /**
     * The pixel bounds of the page drawn height pixels high, keeping its proportions.
     */
    public synchronized Rect getPageBounds(int page, int height) {
        Size size = pageSizes.get(page);
        int width = size.getHeight() <= 0 ? 0 : Math.round(size.getWidth() * height / (float) size.getHeight());
        return new Rect(0, 0, width, height);
    }

    public synchronized void openPage(int page) throws PageRenderingException {
        if (openedPages.get(page, false)) {
            return;
        }
        try {
            core.openPage(document, page);
            openedPages.put(page, true);
        } catch (Exception e) {
            throw new PageRenderingException(page, e);
        }
    }

    /**
     * Draws the whole page into the bitmap, stretched to its size; annotation also draws forms and
     * annotations.
     */
    public synchronized void renderPageBitmap(Bitmap bitmap, int page, boolean annotation) throws PageRenderingException {
        openPage(page);
        try {
            core.renderPageBitmap(document, bitmap, page, 0, 0, bitmap.getWidth(), bitmap.getHeight(), annotation);
        } catch (Exception e) {
            throw new PageRenderingException(page, e);
        }
    }

    /**
     * The links of the page; their bounds are in page coordinates.
     */
    public synchronized List<PdfDocument.Link> getPageLinks(int page) {
        try {
            openPage(page);
            return core.getPageLinks(document, page);
        } catch (PageRenderingException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Maps a rectangle in page coordinates onto the page drawn at (startX, startY) in sizeX x sizeY
     * pixels.
     */
    public synchronized RectF mapRectToDevice(int page, int startX, int startY, int sizeX, int sizeY, RectF rect) {
        return core.mapRectToDevice(document, page, startX, startY, sizeX, sizeY, 0, rect);
    }

    public synchronized void close() {
        if (document != null) {
            core.closeDocument(document);
            document = null;
        }
        openedPages.clear();
    }
}
