package com.cybezo.service.scan;

import android.graphics.Bitmap;

import com.cybezo.service.scan.qrd.OnCaptureCallback;

/**
 * Capture callback of the scanner page. The result may arrive on a worker thread (a picked image
 * is decoded there), so the handling is posted to the main thread: the loading dialog of a picked
 * image is closed, then the text is routed.
 */
class CybezoCaptureActivity$1 implements OnCaptureCallback {
    final CybezoCaptureActivity activity;

    CybezoCaptureActivity$1(CybezoCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptureResult(String text, Bitmap barcode) {
        activity.postDelayed2(new CybezoCaptureActivity$1$2(this, text), 0L);
    }
}
