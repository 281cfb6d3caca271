package com.cybezo.cv.tools;

import android.os.SystemClock;
import android.util.Log;

import com.cybezo.ext.AppDebug;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing and log lines of the scanning code, written only in builds that are not release builds.
 * start and end with the same name log how long the step in between took.
 */
public class Debug {

    private final String tag;
    private final Map<String, Long> starts = new HashMap<>();

    public Debug(String tag) {
        this.tag = tag;
    }

    public static boolean isEnabled() {
        return !AppDebug.isRelease();
    }

    public synchronized void start(String step) {
        if (isEnabled()) {
            starts.put(step, SystemClock.elapsedRealtime());
        }
    }

    public synchronized void end(String step) {
        if (!isEnabled()) {
            return;
        }
        Long start = starts.remove(step);
        if (start != null) {
            Log.d(tag, step + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public void log(String message) {
        if (isEnabled()) {
            Log.d(tag, message);
        }
    }
}
