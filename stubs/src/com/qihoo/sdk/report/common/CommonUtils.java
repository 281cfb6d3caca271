// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.qihoo.sdk.report.QHConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Helpers of the report code. The stand-in reads no device identifiers and opens no report
 * connections.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static String getAppKey(Context context) {
        return QHConfig.getAppkey();
    }

    /** The stand-in reads no Android id. */
    public static String getAndroidId() {
        return "";
    }

    /** The stand-in reads no IMEI. */
    public static String getImei(Context context) {
        return null;
    }

    public static String getChannel(Context context) {
        return PrefUtils.getString(context, "channel", "");
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The stand-in sends no reports, so every report connection fails. */
    public static HttpURLConnection openConnection(String url, String method, String body, String charset) throws IOException {
        throw new IOException("the analytics stand-in sends no reports");
    }

    /** Reads a stream to its end and closes it. */
    public static void readStream(InputStream in) throws IOException {
        if (in == null) {
            return;
        }
        try {
            byte[] buffer = new byte[1024];
            while (in.read(buffer) != -1) {
                // drained
            }
        } finally {
            in.close();
        }
    }
}
