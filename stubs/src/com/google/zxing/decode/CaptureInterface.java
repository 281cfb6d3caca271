// A plain stand-in for the ZXing Android scanner app classes (not zxing core, not the app itself).
package com.google.zxing.decode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ScanViewer;

/** The scanner page, as CaptureActivityHandler and its hosts see it. */
public interface CaptureInterface {
    Activity getHostActivity();

    CameraManager getCameraManager();

    /** The page's CaptureActivityHandler, or null while the camera is closed. */
    Handler getHandler();

    ScanViewer getScanViewer();

    /**
     * A barcode was decoded from the camera. barcode is a greyscale thumbnail of the decoded frame
     * (may be null), scaleFactor its size relative to the frame.
     */
    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    /** A product-query link taken from a scan; the page decides whether to open it. */
    void launchProductQuery(String url);

    /** Decodes a barcode from an image file; true when one was found and handled. */
    boolean decodeImagePath(String imagePath);

    /** Redraws the scan frame, e.g. when decoding restarts. */
    void drawViewfinder();
}
