// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo360.ld.sdk;

import android.content.Context;
import android.util.Log;

/** Device-data SDK; the stand-in collects nothing, init only logs its config. */
public final class LDSdk {
    private static final String TAG = "LDSdk";

    private LDSdk() {
    }

    public static void init(Context context, LDConfig config) {
        Log.d(TAG, "init " + config);
    }
}
