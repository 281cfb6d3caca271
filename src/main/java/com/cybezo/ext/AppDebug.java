package com.cybezo.ext;

import android.util.Log;

import com.cybezo.BuildConfig;

/**
 * The app's debug log. Debug and warning lines are written to the system log only in a
 * non-release build; errors are always written. Whether the build is a release build comes from
 * BuildConfig.DEBUG.
 */
public final class AppDebug {

    private AppDebug() {
    }

    /**
     * True for a release build, that is when BuildConfig.DEBUG is false.
     */
    public static boolean isRelease() {
        return !BuildConfig.DEBUG;
    }

    /**
     * Dropped in a release build.
     */
    public static void debug(String tag, String message) {
        if (!isRelease()) {
            Log.d(safeTag(tag), safeMessage(message));
        }
    }

    /**
     * Dropped in a release build.
     */
    public static void warn(String tag, String message) {
        if (!isRelease()) {
            Log.w(safeTag(tag), safeMessage(message));
        }
    }

    /**
     * Written in every build.
     */
    public static void logError(String tag, String message) {
        Log.e(safeTag(tag), safeMessage(message));
    }

    /**
     * Written in every build, with the stack trace of the throwable when there is one.
     */
    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(safeTag(tag), safeMessage(message), throwable);
    }

    // The system log throws on a null message, so a null is written as empty; a null tag gets
    // this class's name.
    private static String safeTag(String tag) {
        return tag == null ? "AppDebug" : tag;
    }

    private static String safeMessage(String message) {
        return message == null ? "" : message;
    }
}
