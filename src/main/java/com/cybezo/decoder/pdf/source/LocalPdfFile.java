package com.cybezo.decoder.pdf.source;

import android.os.ParcelFileDescriptor;

import com.cybezo.ext.utils.SystemHelper;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/**
 * A PDF file on the device, optionally protected by a password.
 */
public class LocalPdfFile extends AbsPdfFile {
    private final File file;
    private final String password;

    public LocalPdfFile(PdfiumCore core, File file, String password) {
        super(core);
        this.file = file;
        this.password = password;
    }

    @Override
    protected PdfDocument openDocument(PdfiumCore core) throws IOException {
        // pdfium keeps the descriptor for the document's lifetime and closes it with the document
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            return core.newDocument(descriptor, password == null || password.isEmpty() ? null : password);
        } catch (IOException | RuntimeException e) {
            SystemHelper.closeQuietly(descriptor);
            throw e;
        }
    }
}
