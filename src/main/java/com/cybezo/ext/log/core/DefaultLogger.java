/*
 * Forwards each log level to the matching android.util.Log call and keeps session state: init
 * records the package name, start stamps the session start, and the user setters feed the line
 * that logException writes. The synchronized methods share one lock over that state.
 */
package com.cybezo.ext.log.core;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes to the system log. Lines go out at once, so flush has nothing to write. Exceptions are
 * written with the session's user id and properties, so a crash line says whose session it was.
 */
public class DefaultLogger implements ILogger {

    private static final String TAG = "Witness";

    /**
     * Insertion order is kept, so properties print in the order they were first set, and setting a
     * key again keeps its place.
     */
    private final Map<String, String> userProperties = new LinkedHashMap<String, String>();
    private String userId;
    private String packageName;
    /**
     * Stays 0 until start runs, and describeSession leaves out the session age while it is 0.
     */
    private long sessionStart;

    @Override
    public void init(Context context) {
        // A null context leaves packageName null, which then prints as the text null.
        if (context != null) {
            packageName = context.getPackageName();
        }
    }

    /**
     * Works without init: the package name is then taken from this context.
     */
    @Override
    public void start(Context context) {
        if (packageName == null) {
            init(context);
        }
        sessionStart = System.currentTimeMillis();
        Log.i(TAG, "session started for " + packageName);
    }

    @Override
    public void verbose(String tag, String message) {
        // String.valueOf writes a null message as the text null.
        Log.v(tag, String.valueOf(message));
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    @Override
    public void flush() {
    }

    @Override
    public synchronized void logException(Throwable throwable) {
        Log.e(TAG, describeSession(), throwable);
    }

    @Override
    public synchronized void setUserProperty(Context context, String key, String value) {
        // A null value removes the key, so it drops out of later exception lines.
        if (value == null) {
            userProperties.remove(key);
        } else {
            userProperties.put(key, value);
        }
    }

    @Override
    public synchronized void setUserId(Context context, String userId) {
        this.userId = userId;
    }

    private String describeSession() {
        StringBuilder builder = new StringBuilder("exception in ").append(packageName)
                .append(", user ").append(userId);
        if (sessionStart > 0) {
            // Whole seconds, truncated: a session started 90500 ms ago shows 90 s old.
            builder.append(", session ").append((System.currentTimeMillis() - sessionStart) / 1000).append(" s old");
        }
        for (Map.Entry<String, String> entry : userProperties.entrySet()) {
            builder.append(", ").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
