package com.cybezo.base.baseutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permission checks and requests whose results come back through a listener. The activity
 * must pass its onRequestPermissionsResult on to {@link #onRequestPermissionsResult} (BaseActivity
 * does) and call {@link #release} when it is destroyed.
 */
public class SystemPermissionHelper {

    /**
     * Storage access, needed before the app can open its main page.
     */
    public static final String[] BASIC_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Document scanning takes photos and writes the PDF to storage.
     */
    private static final String[] SCAN_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request codes count up from here; the support library accepts only the lower 16 bits.
     */
    private static final int REQUEST_CODE_BASE = 0x5100;
    private static int nextRequestCode = REQUEST_CODE_BASE;
    private static final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();

    public interface RequestResultListener {
        /**
         * hasPermission is true only when every requested permission was granted.
         */
        void onResult(boolean hasPermission);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestScanPermission(Activity activity, RequestResultListener listener) {
        requestPermissions(activity, SCAN_PERMISSIONS, listener);
    }

    /**
     * With every permission already granted the listener is told at once; otherwise the system
     * dialog is shown and the listener hears the answer.
     */
    private static synchronized void requestPermissions(Activity activity, String[] permissions, RequestResultListener listener) {
        if (hasPermissions(activity, permissions)) {
            listener.onResult(true);
            return;
        }
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode >= REQUEST_CODE_BASE + 0xff ? REQUEST_CODE_BASE : nextRequestCode + 1;
        pendingRequests.put(requestCode, new PendingRequest(activity, listener));
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Results for request codes this class did not hand out are ignored. An empty result, which the
     * system gives when the request was interrupted, counts as denied.
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = pendingRequests.get(requestCode);
        if (request == null) {
            return;
        }
        pendingRequests.remove(requestCode);
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        request.listener.onResult(granted);
    }

    /**
     * Forgets the requests made by this activity, so their listeners are never called.
     */
    public static synchronized void release(Activity activity) {
        for (int i = pendingRequests.size() - 1; i >= 0; i--) {
            if (pendingRequests.valueAt(i).activity == activity) {
                pendingRequests.removeAt(i);
            }
        }
    }

    private static class PendingRequest {
        final Activity activity;
        final RequestResultListener listener;

        PendingRequest(Activity activity, RequestResultListener listener) {
            this.activity = activity;
            this.listener = listener;
        }
    }
}
