// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

/**
 * SDK settings, kept in memory for this process. The stand-in collects nothing: crash collection
 * and advert activation stay off.
 */
public final class QHConfig {
    private static final String TAG = "QHConfig";

    private static volatile String appKey;

    private QHConfig() {
    }

    public static void setAppkey(Context context, String key) {
        appKey = key;
        Log.d(TAG, "app key set");
    }

    /** The key given to setAppkey, or null before it. */
    public static String getAppkey() {
        return appKey;
    }

    public static void openAutoCollectNativeCrash() {
        Log.d(TAG, "native crash collection requested; the stand-in collects no crashes");
    }

    public static void addPermissionControl(String permission, boolean allowed) {
        Log.d(TAG, "permission control " + permission + " = " + allowed);
    }

    /** In manual mode the SDK reports only when asked to; the stand-in never reports on its own. */
    public static boolean isManualMode(Context context) {
        return true;
    }

    public static boolean isSafeModel(Context context) {
        return true;
    }

    /** Advert activation events are off in the stand-in. */
    public static boolean isAdverActiveEnable() {
        return false;
    }
}
