/*
 * Runs the scanner's camera page. onResume opens the camera and onPause closes it. The preview
 * starts once both the camera and the surface exist, from openCamera or surfaceCreated, whichever
 * comes second. A capture goes through takePicture's callback to a worker thread, which saves the
 * JPEG, reads its size and runs DocumentScan.detect. The resulting ScanInfo is posted back to
 * onPhotoTaken. The capturing flag and the disabled button allow one photo at a time, until
 * onPhotoTaken or closeCamera resets them. Mode and page count live in the ScanDataManager shared
 * through the host activity.
 */
package com.cybezo.cv.fragment;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.FileUtils;
import com.cybezo.scan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The camera page of the scanner: takes a photo of a document, finds the document on it and adds
 * it as a page, at once in automatic mode or after the corners were checked in manual mode. The
 * finish button shows the pages taken so far.
 */
public class CameraScanFragment extends BaseScanFragment implements SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private TextView modeButton;
    private TextView finishButton;
    private View captureButton;
    /**
     * Set by capture and cleared by onPhotoTaken and closeCamera; while true, further taps are
     * ignored.
     */
    private boolean capturing = false;
    private ScanDataInterface dataInterface;
    private ScanDataManager dataManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ScanDataInterface or this cast throws; onCreate runs
        // before onCreateView, so dataManager is ready when the buttons use it.
        dataInterface = (ScanDataInterface) getActivity();
        dataManager = dataInterface.getScanDataManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera_scan, container, false);
        SurfaceView preview = (SurfaceView) root.findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);
        modeButton = (TextView) root.findViewById(R.id.btn_mode);
        finishButton = (TextView) root.findViewById(R.id.btn_finish);
        captureButton = root.findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value always differs here, so setAutoScan notifies its observers on every
                // tap.
                dataManager.setAutoScan(!dataManager.isAutoScan());
                dataInterface.showMessage(getString(dataManager.isAutoScan() ? R.string.current_mode_is_auto : R.string.current_mode_is_manual));
                updateButtons();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preview at the first page; with no pages nothing happens, and the
                // button is invisible then anyway.
                if (dataManager.getPageCount() > 0) {
                    dataManager.showPreview(dataManager.getScanInfo(0));
                }
            }
        });
        updateButtons();
        return root;
    }

    private void updateButtons() {
        modeButton.setText(dataManager.isAutoScan() ? R.string.scan_mode_auto : R.string.scan_mode_manual);
        int count = dataManager.getPageCount();
        // INVISIBLE, not GONE, so the button keeps its place in the layout.
        finishButton.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        finishButton.setText(getString(R.string.scan_finish_with_count, count));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page count may have changed while this page was paused, so the buttons are refreshed
        // before the camera reopens.
        updateButtons();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // Already open: a repeated onResume does not open the camera a second time.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open returns null when the device has no back-facing camera, which is turned
            // into an error below.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // the page is upright in portrait: preview and photo are turned by the sensor's angle
            camera.setDisplayOrientation(info.orientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(info.orientation);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus only where the camera lists it; otherwise its default mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // The surface may not exist yet; surfaceCreated then starts the preview.
            if (surfaceHolder != null) {
                startPreview();
            }
        } catch (Exception e) {
            // Releases a partly set up camera before the host hears of the failure.
            closeCamera();
            dataInterface.onCameraError(e);
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Runtime failures are wrapped, so the host always receives an IOException from here.
            dataInterface.onCameraError(e instanceof IOException ? e : new IOException(e));
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Resetting here re-enables capture when the page is paused while a photo is still
        // pending.
        capturing = false;
        captureButton.setEnabled(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open without a surface and is only released in onPause.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void capture() {
        if (camera == null || capturing) {
            return;
        }
        // The page limit is checked before the shot: with a maximum of 10 and 10 pages, only the
        // message appears; a maximum of 0 never blocks.
        if (!dataManager.canAddPage()) {
            dataInterface.showMessage(getString(R.string.scan_page_limit, DocumentScan.getMaxPageCount()));
            return;
        }
        capturing = true;
        captureButton.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera taken) {
                dataInterface.showLoading(true, getString(R.string.scan_detecting));
                // A new file per photo, named by the current milliseconds, in the scan cache
                // folder.
                final File photo = new File(FileUtils.getScanCacheDir(getContext()), "photo_" + System.currentTimeMillis() + ".jpg");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ScanInfo scanInfo = null;
                        try {
                            FileOutputStream stream = new FileOutputStream(photo);
                            try {
                                stream.write(data);
                            } finally {
                                stream.close();
                            }
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Only the bounds are decoded, which gives the photo's width and
                            // height without loading its pixels; detect clamps the corners to
                            // them.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
                            // dots is null when no document was found, and the ScanInfo is built
                            // with null then.
                            float[] dots = DocumentScan.detect(photo.getAbsolutePath(), options.outWidth, options.outHeight);
                            scanInfo = new ScanInfo(photo.getAbsolutePath(), options.outWidth, options.outHeight, dots);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final ScanInfo result = scanInfo;
                        // If the view is gone by now, nothing is posted and the photo is dropped.
                        if (getView() != null) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    onPhotoTaken(result);
                                }
                            });
                        }
                    }
                }, "scan-capture").start();
            }
        });
    }

    private void onPhotoTaken(ScanInfo scanInfo) {
        capturing = false;
        captureButton.setEnabled(true);
        dataInterface.showLoading(false, null);
        if (scanInfo == null) {
            dataInterface.showMessage(getString(R.string.scan_photo_failed));
        } else if (dataManager.isAutoScan()) {
            // Automatic mode: the page is kept at once, its image is made in the background, and
            // the camera goes on.
            scanInfo.setNew(false);
            dataManager.addScanInfo(scanInfo);
            dataManager.getImageLoader().load(scanInfo, null);
            updateButtons();
        } else {
            // Manual mode: the page is appended first so its position can go to corner editing; it
            // stays new, so completing it brings the camera back. The return skips restarting the
            // preview, since this page is being replaced.
            dataManager.showModify(dataManager.addScanInfo(scanInfo));
            return;
        }
        if (camera != null) {
            // the preview stops with each photo
            camera.startPreview();
        }
    }
}
