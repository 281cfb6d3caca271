/*
 * Wraps a bitmap for SubsamplingScaleImageView, whose setImage reads it back through the
 * package-private getBitmap.
 */
package com.cybezo.cv.view.imgdecoder;

import android.graphics.Bitmap;

/**
 * What a SubsamplingScaleImageView shows.
 */
public final class ImageSource {
    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Null is rejected here, so every ImageSource carries a bitmap.
     */
    public static ImageSource bitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap must not be null");
        }
        return new ImageSource(bitmap);
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
