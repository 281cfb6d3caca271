// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.common;

import android.content.Context;

/** The SDK's preferences. */
public final class PrefUtils {
    private static final String PREFS = "qihoo_report";

    private PrefUtils() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
