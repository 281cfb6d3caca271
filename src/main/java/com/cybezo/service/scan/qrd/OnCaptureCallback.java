package com.cybezo.service.scan.qrd;

import android.graphics.Bitmap;

/**
 * Receives what the capture page decoded. It may be called off the main thread when a picked
 * image is decoded.
 */
public interface OnCaptureCallback {

    /**
     * text is the decoded content; barcode the image it was read from, or null.
     */
    void onCaptureResult(String text, Bitmap barcode);
}
