// A plain stand-in for the ZXing Android scanner app classes (not zxing core, not the app itself).
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Drives the back camera through android.hardware.Camera: opens it onto the preview surface,
 * starts and stops the preview, hands single preview frames to the decoder and switches the torch.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private static final String TAG = "CameraManager";
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private int displayOrientation;
    private int viewWidth;
    private int viewHeight;
    private Rect framingRect;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the back camera (once) and shows its preview on the holder's surface. */
    public synchronized void openDriver(SurfaceView previewView, SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera opened = Camera.open();
            if (opened == null) {
                throw new IOException("The device has no back-facing camera");
            }
            camera = opened;
            configure(camera);
        }
        viewWidth = previewView.getWidth();
        viewHeight = previewView.getHeight();
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            previewSize = null;
            framingRect = null;
        }
    }

    /** Size of the preview frames (landscape, as the sensor gives them), or null while closed. */
    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    /** The part of the preview view (in its own pixels) that holds the barcode; null means all. */
    public synchronized void setFramingRect(Rect framingRect) {
        this.framingRect = framingRect == null ? null : new Rect(framingRect);
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame; it is sent to handler as message what, with the NV21 bytes
     * in obj and the frame width and height in arg1 and arg2.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing || previewSize == null) {
            return;
        }
        final int width = previewSize.width;
        final int height = previewSize.height;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                handler.obtainMessage(what, width, height, data).sendToTarget();
            }
        });
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * The luminance of a preview frame, cut to the framing rect. The preview is shown turned by
     * the display orientation, so the rect is turned back into frame coordinates first.
     */
    public synchronized PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = frameRect(width, height);
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    private Rect frameRect(int width, int height) {
        Rect full = new Rect(0, 0, width, height);
        if (framingRect == null || viewWidth <= 0 || viewHeight <= 0) {
            return full;
        }
        Rect r = framingRect;
        Rect rect;
        switch (displayOrientation) {
            case 90:
                rect = new Rect(r.top * width / viewHeight, (viewWidth - r.right) * height / viewWidth,
                        r.bottom * width / viewHeight, (viewWidth - r.left) * height / viewWidth);
                break;
            case 180:
                rect = new Rect((viewWidth - r.right) * width / viewWidth, (viewHeight - r.bottom) * height / viewHeight,
                        (viewWidth - r.left) * width / viewWidth, (viewHeight - r.top) * height / viewHeight);
                break;
            case 270:
                rect = new Rect((viewHeight - r.bottom) * width / viewHeight, r.left * height / viewWidth,
                        (viewHeight - r.top) * width / viewHeight, r.right * height / viewWidth);
                break;
            default:
                rect = new Rect(r.left * width / viewWidth, r.top * height / viewHeight,
                        r.right * width / viewWidth, r.bottom * height / viewHeight);
        }
        return rect.intersect(full) && !rect.isEmpty() ? rect : full;
    }

    private void configure(Camera camera) {
        displayOrientation = displayOrientation();
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "camera rejected the preview settings, keeping its defaults", e);
        }
        previewSize = camera.getParameters().getPreviewSize();
    }

    /** Degrees to turn the back camera's image so it stands upright on the current display. */
    private int displayOrientation() {
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        }
        int sensorOrientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                sensorOrientation = info.orientation;
                break;
            }
        }
        return (sensorOrientation - degrees + 360) % 360;
    }
}
