// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Statistics agent: page durations, custom events and errors. Each call is logged, nothing is
 * recorded or sent.
 */
public final class QHStatAgent {
    private static final String TAG = "QHStatAgent";

    private QHStatAgent() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void survivalFeedback(Context context) {
        Log.d(TAG, "survivalFeedback");
    }

    public static void openActivityDurationTrack(Context context, boolean open) {
        Log.d(TAG, "activity duration track: " + open);
    }

    public static void setChannel(Context context, String channel) {
        Log.d(TAG, "channel: " + channel);
    }

    /** Turns on the SDK's own uncaught-error reporting; the stand-in reports none. */
    public static void onError(Context context) {
        Log.d(TAG, "error reporting requested");
    }

    public static void onError(Context context, String error, String message) {
        Log.d(TAG, "error: " + error + " (" + message + ")");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
