// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.qhdeviceid;

import android.util.Log;

/**
 * Device-id part of the SDK. The stand-in reads no device id, so a permission control only logs.
 */
public final class QHDevice {
    private static final String TAG = "QHDevice";

    private QHDevice() {
    }

    public static void addPermissionControl(String permission, boolean allowed) {
        Log.d(TAG, "permission control " + permission + " = " + allowed);
    }
}
