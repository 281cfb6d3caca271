package com.cybezo.cv.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.cybezo.cv.model.ScanInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the straightened page image of a scan: the quadrilateral of its corners is mapped onto a
 * rectangle as large as the quadrilateral's mean side lengths, and saved as JPEG next to the photo.
 * Photos are read at most MAX_SIDE pixels on their long side.
 */
public final class PageProcessor {
    static final int MAX_SIDE = 2400;
    private static final int JPEG_QUALITY = 90;

    private PageProcessor() {
    }

    /**
     * The page image of scanInfo, made now unless it is already there. One page is made by one
     * thread at a time.
     */
    public static String process(ScanInfo scanInfo) throws IOException {
        synchronized (scanInfo) {
            String existing = scanInfo.getResultPath();
            if (existing != null && new File(existing).exists()) {
                return existing;
            }
            float[] dots = scanInfo.getDots();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int originWidth = (int) scanInfo.getOriginSize().width;
            int originHeight = (int) scanInfo.getOriginSize().height;
            options.inSampleSize = sampleSizeFor(Math.max(originWidth, originHeight), MAX_SIDE);
            Bitmap photo = BitmapFactory.decodeFile(scanInfo.getPath(), options);
            if (photo == null) {
                throw new IOException("cannot read " + scanInfo.getPath());
            }
            // corners are in photo pixels; the decoded photo may be smaller
            float scale = originWidth > 0 ? photo.getWidth() / (float) originWidth : 1f;
            float[] src = new float[8];
            for (int i = 0; i < 8; i++) {
                src[i] = dots[i] * scale;
            }
            int width = Math.max(1, Math.round((distance(src, 0, 1) + distance(src, 3, 2)) / 2));
            int height = Math.max(1, Math.round((distance(src, 0, 3) + distance(src, 1, 2)) / 2));
            float[] dst = {0, 0, width, 0, width, height, 0, height};
            Matrix matrix = new Matrix();
            if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
                // degenerate corners: keep the photo as it is
                matrix.reset();
                width = photo.getWidth();
                height = photo.getHeight();
            }
            Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(photo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            photo.recycle();

            File photoFile = new File(scanInfo.getPath());
            File out = new File(photoFile.getParentFile(), "page_" + Integer.toHexString(scanInfo.hashCode())
                    + "_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                page.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            } finally {
                stream.close();
                page.recycle();
            }
            scanInfo.setResultPath(out.getAbsolutePath());
            return out.getAbsolutePath();
        }
    }

    /**
     * Length between corner a and corner b of the 8 values.
     */
    private static float distance(float[] points, int a, int b) {
        float dx = points[a * 2] - points[b * 2];
        float dy = points[a * 2 + 1] - points[b * 2 + 1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The power of two that brings size down to at most max.
     */
    static int sampleSizeFor(int size, int max) {
        int sample = 1;
        while (size / sample > max) {
            sample *= 2;
        }
        return sample;
    }
}
