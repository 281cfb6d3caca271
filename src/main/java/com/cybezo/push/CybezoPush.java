package com.cybezo.push;

import android.content.Context;

import com.cybezo.base.Constants;
import com.cybezo.ext.AppDebug;

/**
 * Stand-in for the app's push client. The vendor push SDKs it wraps are served by no registry, so
 * no push service is registered or started here: the client only keeps whether push is switched
 * on. The user's choice itself is stored by SettingProvider.setPushState.
 */
public final class CybezoPush {
    private static final String TAG = "CybezoPush";

    private static volatile boolean pushEnabled = Constants.pushEnabled;

    private CybezoPush() {
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        pushEnabled = enabled;
        AppDebug.debug(TAG, "push " + (enabled ? "enabled" : "disabled") + " (no push service in this build)");
    }
}
