package com.cybezo.cv.view;

import android.graphics.Matrix;

/**
 * The mapping of an image, turned clockwise by a multiple of 90 degrees, onto a view: as large as
 * fits, centred, inside the given padding.
 */
final class ImageFit {

    private ImageFit() {
    }

    static Matrix imageToView(float imageWidth, float imageHeight, int angle, float left, float top, float right, float bottom) {
        Matrix matrix = new Matrix();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return matrix;
        }
        boolean turned = angle % 180 != 0;
        float shownWidth = turned ? imageHeight : imageWidth;
        float shownHeight = turned ? imageWidth : imageHeight;
        float areaWidth = Math.max(1, right - left);
        float areaHeight = Math.max(1, bottom - top);
        float scale = Math.min(areaWidth / shownWidth, areaHeight / shownHeight);
        // turn about the image centre, then scale and centre in the area
        matrix.postTranslate(-imageWidth / 2f, -imageHeight / 2f);
        matrix.postRotate(angle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(left + areaWidth / 2f, top + areaHeight / 2f);
        return matrix;
    }
}
