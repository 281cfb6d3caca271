// A plain stand-in for the ZXing Android scanner app classes (not zxing core, not the app itself).
package com.google.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes a barcode from an image: a file path, or a file: or content: URI. The image is read at
 * most MAX_SIDE pixels on its longer side.
 */
public final class BitmapDecoder {
    private static final String TAG = "BitmapDecoder";
    private static final int MAX_SIDE = 1600;

    /** The formats looked for when none are named. */
    private static final Collection<BarcodeFormat> ALL_FORMATS = EnumSet.of(
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    private final Context context;
    private Bitmap bitmap;

    public BitmapDecoder(Context context) {
        this.context = context;
    }

    /** The barcode found in the image, or null when there is none or the image can't be read. */
    public Result decode(String imagePath) {
        bitmap = load(imagePath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = hints(null, null, null);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // The histogram binarizer copes better with some evenly lit images.
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (ReaderException again) {
                return null;
            }
        } finally {
            reader.reset();
        }
    }

    /** The image last given to decode, as read; null if it could not be read. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Decode hints for the given formats (all when null or empty), on top of base. Shared with CaptureActivityHandler. */
    static Map<DecodeHintType, Object> hints(Collection<BarcodeFormat> formats, Map<DecodeHintType, ?> base, String characterSet) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (base != null) {
            hints.putAll(base);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats == null || formats.isEmpty() ? ALL_FORMATS : formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        return hints;
    }

    private Bitmap load(String imagePath) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = open(imagePath);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = open(imagePath);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "can't read " + imagePath, e);
            return null;
        }
    }

    private InputStream open(String imagePath) throws IOException {
        Uri uri = Uri.parse(imagePath);
        String scheme = uri.getScheme();
        if ("content".equals(scheme) || "file".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream for " + imagePath);
            }
            return in;
        }
        return new FileInputStream(imagePath);
    }
}
