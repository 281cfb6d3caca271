package com.cybezo.common.logger;

import android.util.Log;

/**
 * App-wide log output under one tag. Several values are joined with a space, so
 * log("state:", true) prints "state: true".
 */
public class Logger {
    public static final String TAG = "Cybezo";

    private Logger() {
    }

    public static void log(Object... messages) {
        Log.i(TAG, join(messages));
    }

    public static void debug(Object... messages) {
        Log.d(TAG, join(messages));
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, throwable == null ? "null" : String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * A null array or element is printed as "null", as String.valueOf does.
     */
    private static String join(Object... messages) {
        if (messages == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < messages.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.valueOf(messages[i]));
        }
        return builder.toString();
    }
}
