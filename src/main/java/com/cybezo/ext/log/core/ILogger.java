package com.cybezo.ext.log.core;

import android.content.Context;

/**
 * The back end behind Witness. Every Witness call lands on exactly one of these methods.
 */
public interface ILogger {

    void init(Context context);

    /**
     * Begins a logging session; Witness.start calls it once the app is up.
     */
    void start(Context context);

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);

    /**
     * Writes out anything held back so far.
     */
    void flush();

    void logException(Throwable throwable);

    /**
     * A key and value that describe the session, reported with every exception from then on.
     */
    void setUserProperty(Context context, String key, String value);

    /**
     * The user the session belongs to, reported with every exception from then on.
     */
    void setUserId(Context context, String userId);
}
