/*
 * Hosts a camera barcode scanner inside a fragment, built on the ZXing camera, decode-handler and
 * viewfinder classes. Creating the view checks the camera permission and registers a network
 * listener; once a SurfaceView surface exists, initCamera2 opens the camera, sizes the preview and
 * builds the CaptureActivityHandler that drives decoding. Decoded results arrive through
 * handleDecode or decodeImagePath and reach showResult, which beeps and passes the text and bitmap
 * to the OnCaptureCallback or, without one, shows a toast. Two overlay views report a scan error
 * or a lost network and stop the viewfinder, and tapping either one restarts scanning. onResume
 * and onPause open and release the camera, handler and helpers in pairs, guarded by
 * cameraPermissionGranted.
 */
package com.cybezo.service.scan.qrd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.service.R;
import com.cybezo.service.net.NetConnectionManager;
import com.garvonix.aop.annotation.Permission;
import com.garvonix.aop.annotation.PermissionDenied;
import com.garvonix.aop.annotation.PermissionNoAskDenied;
import com.garvonix.aop.utils.permission.AopPermissionUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.AmbientLightManager;
import com.google.zxing.common.BeepManager;
import com.google.zxing.common.InactivityTimer;
import com.google.zxing.common.IntentSource;
import com.google.zxing.decode.BitmapDecoder;
import com.google.zxing.decode.CaptureActivityHandler;
import com.google.zxing.decode.CaptureInterface;
import com.google.zxing.view.ScanViewer;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implements CaptureInterface so the decode handler can reach back for the camera manager,
 * handler, viewfinder and host activity, and can deliver results to this fragment.
 */
@SuppressWarnings("unused")
public class CaptureFragment extends BaseFragment implements View.OnClickListener, CaptureInterface {
    private static final String TAG = "CaptureFragment";
    /**
     * Created lazily, either in requestCameraPermission or in prepareCameraSurface, so it can
     * still be null before the first resume with permission.
     */
    private CameraManager cameraManager;
    /**
     * Exists only between initCamera2 and onPause; onPause quits it and sets it to null, and
     * initCamera2 builds a new one when it finds null.
     */
    private CaptureActivityHandler captureActivityHandler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private SurfaceView previewView;
    private ScanViewer scanViewer;
    private LinearLayout invalidCaptureView;
    private LinearLayout networkDisconnectView;
    /**
     * True while the preview surface exists; surfaceCallback sets and clears it, and
     * prepareCameraSurface reads it to choose between opening the camera at once and waiting for
     * surfaceCreated.
     */
    private boolean hasSurface;
    private String pendingResultText;
    /**
     * Holds a result that arrived before the handler existed, so decodeOrStoreSavedBitmap can
     * replay it once the handler is built.
     */
    private Result lastResult;

    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private IntentSource intentSource;
    private boolean cameraPermissionGranted = false;
    private OnCaptureCallback captureCallback;
    /**
     * Limits the camera error dialog to one showing per fragment instance, since nothing in this
     * class sets it back to false.
     */
    private boolean cameraErrorShown = false;

    public void setCaptureCallback(OnCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    @Override
    public Activity getHostActivity() {
        return super.getBaseActivity();
    }

    @Override
    public void onClick(View view) {
        // Both overlay views route their taps here, so one path clears either error, restarts the
        // handler's preview with no delay and resumes the inactivity timer and viewfinder.
        if (view.getId() == R.id.invalidCapture || view.getId() == R.id.networkDisconnect) {
            if (captureActivityHandler != null) {
                captureActivityHandler.sendEmptyMessageDelayed(R.id.zxing_restart_preview, 0L);
            }
            inactivityTimer.onResume();
            hideErrorViews();
            scanViewer.startScanning();
        }
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler getHandler() {
        return captureActivityHandler;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // Reports activity to the inactivity timer, then converts the raw result into parsed text
        // with ResultParser before showing it.
        inactivityTimer.onActivity();
        showResult(ResultParser.parseResult(rawResult).toString(), barcode);
    }

    @Override
    public void launchProductQuery(String url) {
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param text    The contents of the barcode.
     * @param barcode A greyscale bitmap of the camera data which was decoded.
     */
    void showResult(String text, Bitmap barcode) {
        beepManager.playBeepSound();
        if (captureCallback != null) {
            captureCallback.onCaptureResult(text, barcode);
        } else {
            Toast.makeText(getContext(), "识别结果:" + text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected String getPageTitle() {
        // Class.toString gives the text "class " followed by the fully qualified name, so the
        // title reads "class com.cybezo.service.scan.qrd.CaptureFragment".
        return CaptureFragment.class.toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasSurface = false;
        // The timer, beeper and light manager are built once here and reused across every resume
        // and pause cycle; onDestroy releases them.
        inactivityTimer = new InactivityTimer(getBaseActivity());
        beepManager = new BeepManager(getBaseActivity());
        ambientLightManager = new AmbientLightManager(getBaseActivity());
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_capture, null);
        // Clears any old handler so initCamera2 builds a fresh one for the new view hierarchy.
        captureActivityHandler = null;
        previewView = root.findViewById(R.id.capture_preview_view);
        scanViewer = root.findViewById(R.id.capture_viewfinder_view);
        invalidCaptureView = root.findViewById(R.id.invalidCapture);
        networkDisconnectView = root.findViewById(R.id.networkDisconnect);
        intentSource = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;
        // With permission already held, only the flag is set and the camera opens later in
        // onResume; otherwise requestCameraPermission opens it directly.
        if (AopPermissionUtils.hasSelfPermissions(getContext(), Manifest.permission.CAMERA)) {
            cameraPermissionGranted = true;
        } else {
            requestCameraPermission();
        }
        // The listener is keyed by TAG and removed in onDestroyView, so it lives exactly as long
        // as this view; a reconnect hides the overlays and restarts the viewfinder, and a
        // disconnect shows the network overlay.
        NetConnectionManager.INSTANCE.registerNetConnectionListener(TAG, new NetConnectionManager.NetConnectionListener() {
            @Override
            public void onConnectionChanged(boolean isConnected) {
                if (isConnected) {
                    hideErrorViews();
                    scanViewer.startScanning();
                } else {
                    showNetworkDisconnect();
                }
            }
        });
        return root;
    }

    @Permission(value = Manifest.permission.CAMERA, dialogContentRes = "tip_permission_request_camera", showDialog = true)
    @SuppressLint("CheckResult")
    private void requestCameraPermission() {
        // Sets the permission flag, creates the camera manager, opens the camera on the current
        // holder and registers the surface callback, then shows the network overlay or starts
        // scanning depending on connectivity.
        previewView.setVisibility(View.VISIBLE);
        cameraPermissionGranted = true;
        cameraManager = new CameraManager(getContext().getApplicationContext());
        SurfaceHolder surfaceHolder = previewView.getHolder();
        initCamera2(surfaceHolder);
        surfaceHolder.addCallback(surfaceCallback);
        if (!SystemHelper.isNetworkAvailable(getContext())) {
            showNetworkDisconnect();
        } else {
            restartScanning();
        }
    }

    @PermissionDenied
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        // On denial the preview surface is hidden, but the helpers and viewfinder are still
        // started through restartScanning.
        previewView.setVisibility(View.GONE);
        restartScanning();
    }

    @PermissionNoAskDenied
    public void onPermissionNoAskDenied(int requestCode, List<String> permissions) {
        previewView.setVisibility(View.GONE);
        restartScanning();
        AppDebug.debug("Permission", "permissionNoAskDenied>>>: " + permissions.toString());
    }

    private void prepareCameraSurface() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(getContext().getApplicationContext());
        }
        SurfaceHolder surfaceHolder = previewView.getHolder();
        // The first branch can run only after surfaceCallback has set hasSurface; on a first
        // resume the callback route is taken.
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera2(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(surfaceCallback);
        }
    }

    protected void restartScanning() {
        // Reloads beep preferences and starts the light sensor against the current camera manager
        // before the timer and viewfinder resume.
        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();
        hideErrorViews();
        scanViewer.startScanning();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips all camera work until the permission flow has set the flag in createContentView or
        // requestCameraPermission.
        if (!cameraPermissionGranted) {
            return;
        }
        if (SystemPermissionHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            prepareCameraSurface();
        }
        if (!SystemHelper.isNetworkAvailable(getContext())) {
            showNetworkDisconnect();
        } else {
            restartScanning();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (!cameraPermissionGranted) {
            return;
        }
        if (captureActivityHandler != null) {
            // Stops the decode thread before the camera driver closes below, and clearing the
            // reference makes the next initCamera2 build a new handler.
            captureActivityHandler.quitSynchronously();
            captureActivityHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        scanViewer.stopScanning();
        if (cameraManager != null && SystemPermissionHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            cameraManager.closeDriver();
        }

        // While the surface exists the callback stays installed, so a later surfaceDestroyed can
        // still set hasSurface back to false.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(surfaceCallback);
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        if (beepManager != null) {
            beepManager.close();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetConnectionManager.INSTANCE.unregisterNetConnectionListener(TAG);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (holder == null) {
                Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
            }
            // Ignores repeated creation calls, so the camera is opened at most once for each
            // surface lifetime.
            if (!hasSurface) {
                hasSurface = true;
                initCamera2(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            AppDebug.debug(TAG, "=====================>>>>>>>>>> surfaceDestroyed");
            // Clearing the flag makes the next prepareCameraSurface wait for surfaceCreated
            // instead of opening the camera on a dead surface.
            hasSurface = false;
        }
    };

    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early when a surface callback arrives after the camera was already opened by
        // prepareCameraSurface or requestCameraPermission.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(previewView, surfaceHolder);
            // Stretch the preview view so it covers the camera preview's aspect ratio.
            Camera.Size previewSize = cameraManager.getPreviewSize();
            if (previewSize != null) {
                ViewGroup.LayoutParams params = previewView.getLayoutParams();
                if (params != null) {
                    // The camera delivers landscape sizes, so the shorter side is compared with
                    // view width and the longer with view height; for a 1080x2160 view and a
                    // 1920x1080 preview, widthRatio is 1.0 and heightRatio 2160/1920 = 1.125, so
                    // the width becomes 1.125 x 1080 = 1215 and the height stays.
                    float widthRatio = previewView.getWidth() * 1f / Math.min(previewSize.width, previewSize.height);
                    float heightRatio = previewView.getHeight() * 1f / Math.max(previewSize.width, previewSize.height);
                    if (widthRatio < heightRatio) {
                        params.width = (int) (heightRatio * Math.min(previewSize.width, previewSize.height));
                    } else {
                        params.height = (int) (widthRatio * Math.max(previewSize.width, previewSize.height));
                    }
                    previewView.requestLayout();
                }
            }
            // The camera crops frames to the rectangle drawn by the viewfinder, so decoding only
            // looks where the user aims.
            cameraManager.setFramingRect(scanViewer.getFramingRect());
            if (captureActivityHandler == null) {
                captureActivityHandler = new CaptureActivityHandler(this, decodeFormats,
                        decodeHints, characterSet, cameraManager);
            }
            // Called with nulls, it only flushes a result stored earlier while no handler existed.
            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            // Both I/O and runtime failures from opening the camera end in the same one-time
            // dialog.
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            showCameraErrorDialog();
        }
    }

    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // The bitmap argument is not used.
        if (captureActivityHandler == null) {
            // With no handler the given result replaces the stored one, so a null argument clears
            // it.
            lastResult = result;
        } else {
            if (result != null) {
                lastResult = result;
            }
            // Prime the handler with the result to process now (close enough)
            if (lastResult != null) {
                // Posting a decode-succeeded message makes the handler treat the stored result as
                // if the camera had just decoded it; the stored value is cleared afterwards so it
                // fires only once.
                Message message = Message.obtain(captureActivityHandler, R.id.zxing_decode_succeeded, lastResult);
                captureActivityHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    private void showCameraErrorDialog() {
        if (cameraErrorShown) {
            return;
        }
        cameraErrorShown = true;
        SimpleDialogBuilder
                .builder()
                .positiveText(getString(R.string.know))
                .message(getString(R.string.zxing_msg_camera_framework_bug))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "camera_framework_bug");
    }

    @Override
    public ScanViewer getScanViewer() {
        return scanViewer;
    }

    @Override
    public boolean decodeImagePath(String imagePath) {
        // Decodes a still image from a file path instead of the camera, returning false when no
        // code is found so the caller can react.
        BitmapDecoder decoder = new BitmapDecoder(getBaseActivity());
        Result result = decoder.decode(imagePath);
        if (result != null) {
            showResult(ResultParser.parseResult(result).toString(), decoder.getBitmap());
            return true;
        }
        return false;
    }

    @Override
    public void drawViewfinder() {
        scanViewer.invalidate();
    }

    public void hideErrorViews() {
        invalidCaptureView.setVisibility(View.GONE);
        // Making the error view non-clickable stops taps on the hidden layout from reaching
        // onClick.
        invalidCaptureView.setClickable(false);
        networkDisconnectView.setVisibility(View.GONE);
        networkDisconnectView.invalidate();
    }

    /**
     * This view is made clickable and routed to onClick, where a tap clears the error and
     * restarts scanning.
     */
    public void showErrorTips(String tips) {
        invalidCaptureView.setVisibility(View.VISIBLE);
        TextView tipsText = invalidCaptureView.findViewById(R.id.errorTips);
        tipsText.setText(tips);
        invalidCaptureView.setClickable(true);
        invalidCaptureView.setOnClickListener(this);
        networkDisconnectView.setVisibility(View.GONE);
        // Stopping the viewfinder animation keeps the error state visible until a tap or a
        // reconnect restarts it.
        scanViewer.stopScanning();
    }

    public void showNetworkDisconnect() {
        invalidCaptureView.setVisibility(View.GONE);
        invalidCaptureView.setClickable(true);
        networkDisconnectView.setVisibility(View.VISIBLE);
        networkDisconnectView.setClickable(true);
        // Shares onClick with the error view, so a tap retries the scan without waiting for the
        // network listener.
        networkDisconnectView.setOnClickListener(this);
        scanViewer.stopScanning();
    }
}
