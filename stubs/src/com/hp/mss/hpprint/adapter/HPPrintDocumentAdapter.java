// A plain stand-in for the HP Mobile Print SDK (com.hp.mss.hpprint), not the SDK itself.
package com.hp.mss.hpprint.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.Asset;
import com.hp.mss.hpprint.model.asset.ImageAsset;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prints the job's asset on one page. An ImageAsset is drawn at its printed size in inches, centred
 * and shrunk to fit the printable area if needed; any other asset fills the printable area,
 * keeping its aspect ratio.
 */
public class HPPrintDocumentAdapter extends PrintDocumentAdapter {
    private static final int POINTS_PER_INCH = 72;

    private final Activity activity;
    private final PrintJobData printJobData;
    /** True when the job comes from the SDK's print preview page (not part of the stand-in). */
    private final boolean fromPreview;
    private PrintAttributes attributes;

    public HPPrintDocumentAdapter(Activity activity, PrintJobData printJobData, boolean fromPreview) {
        this.activity = activity;
        this.printJobData = printJobData;
        this.fromPreview = fromPreview;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        attributes = newAttributes;
        if (printJobData.getAsset() == null) {
            callback.onLayoutFailed("The print job has nothing to print.");
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(printJobData.getJobName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build();
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        Asset asset = printJobData.getAsset();
        Bitmap bitmap = asset.getBitmap();
        if (bitmap == null) {
            callback.onWriteFailed("The image at " + asset.getPath() + " can't be read.");
            return;
        }
        PrintedPdfDocument document = new PrintedPdfDocument(activity, attributes);
        try {
            PdfDocument.Page page = document.startPage(0);
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                return;
            }
            drawAsset(page.getCanvas(), page.getInfo().getContentRect(), asset, bitmap);
            document.finishPage(page);
            FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
        } finally {
            document.close();
            bitmap.recycle();
        }
    }

    private static void drawAsset(Canvas canvas, Rect area, Asset asset, Bitmap bitmap) {
        float width;
        float height;
        if (asset instanceof ImageAsset && ((ImageAsset) asset).getWidth() > 0 && ((ImageAsset) asset).getHeight() > 0) {
            width = ((ImageAsset) asset).getWidth() * POINTS_PER_INCH;
            height = ((ImageAsset) asset).getHeight() * POINTS_PER_INCH;
        } else {
            width = area.width();
            height = area.width() * (float) bitmap.getHeight() / bitmap.getWidth();
        }
        float scale = Math.min(1f, Math.min(area.width() / width, area.height() / height));
        width *= scale;
        height *= scale;
        float left = area.left + (area.width() - width) / 2f;
        float top = area.top + (area.height() - height) / 2f;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
