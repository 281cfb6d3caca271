/*
 * Encodes a string as a QR code with ZXing and draws it into an ARGB_8888 bitmap. It can overlay a
 * centred logo on the code. When a file path is given, it also saves the result as a JPEG and
 * returns the version decoded back from that file. The method returns null for null or empty
 * content, and for any exception thrown along the way.
 */
package com.cybezo.settings.about;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    public static Bitmap createQrCode(String contents, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        try {
            // Null or empty content skips encoding and falls through to return null.
            if (contents != null && !"".equals(contents)) {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // Level H lets roughly 30% of the codewords be recovered, which leaves room for a
                // logo covering the centre.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                // Margin 0 drops the quiet zone, so the code runs to the edges of the bitmap.
                hints.put(EncodeHintType.MARGIN, 0);
                QRCodeWriter writer = new QRCodeWriter();
                // ZXing scales the modules so the matrix is at least widthPix × heightPix. The
                // loops below read only that area.
                BitMatrix matrix = writer.encode(contents, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

                // One int per pixel. For example, 220 dp at 3x density is 660 px, giving 435,600
                // ints.
                int[] pixels = new int[widthPix * heightPix];

                for (int y = 0; y < heightPix; ++y) {
                    for (int x = 0; x < widthPix; ++x) {
                        if (matrix.get(x, y)) {
                            // Row-major index: -16777216 is 0xFF000000, opaque black, and -1 is
                            // 0xFFFFFFFF, opaque white.
                            pixels[y * widthPix + x] = -16777216;
                        } else {
                            pixels[y * widthPix + x] = -1;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
                // Stride widthPix matches the row-major layout of the pixels array.
                bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

                if (logoBm != null) {
                    bitmap = overlayBitmap(bitmap, logoBm);
                }
                // Without a path, the in-memory bitmap is returned and nothing is written.
                if (filePath == null) {
                    return bitmap;
                }
                if (bitmap != null) {
                    boolean saved;
                    // Try-with-resources closes the stream even if compress throws; that exception
                    // reaches the outer catch and the method returns null.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                        // JPEG at quality 100 is still lossy. The caller gets the file re-decoded,
                        // not the bitmap drawn here, and null if compress reports failure.
                        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    }
                    if (saved) {
                        return BitmapFactory.decodeFile(filePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if the background is null or has a zero dimension, and the background unchanged
     * if the logo is null or empty. Otherwise it returns a new composited bitmap, or null if
     * drawing throws.
     */
    private static Bitmap overlayBitmap(Bitmap bgBmp, Bitmap addBmp) {
        Bitmap retBitmap = null;
        if (bgBmp == null) {
            return null;
        } else if (addBmp == null) {
            return bgBmp;
        } else {
            int bgWidth = bgBmp.getWidth();
            int bgHeight = bgBmp.getHeight();
            int addWidth = addBmp.getWidth();
            int addHeight = addBmp.getHeight();
            if (bgWidth != 0 && bgHeight != 0) {
                if (addWidth != 0 && addHeight != 0) {
                    // the overlay is scaled to a fifth of the background width
                    float scale = (float) bgWidth * 1.0F / 5.0F / (float) addWidth;
                    Bitmap canvasBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);

                    try {
                        Canvas canvas = new Canvas(canvasBitmap);
                        canvas.drawBitmap(bgBmp, 0.0F, 0.0F, null);
                        // The scale is applied around the centre, so the logo drawn next lands
                        // scaled and centred.
                        canvas.scale(scale, scale, (float) (bgWidth / 2), (float) (bgHeight / 2));
                        // For example, a 600 px background and a 300 px logo give scale 0.4. The
                        // logo is placed at 150..450 before scaling and maps to 240..360, which is
                        // 120 px, a fifth of the width.
                        canvas.drawBitmap(addBmp, (float) ((bgWidth - addWidth) / 2), (float) ((bgHeight - addHeight) / 2), null);
                        canvas.save();
                        canvas.restore();
                        retBitmap = canvasBitmap;
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    return retBitmap;
                } else {
                    return bgBmp;
                }
            } else {
                return null;
            }
        }
    }
}
