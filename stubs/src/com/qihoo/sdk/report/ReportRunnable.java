// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report;

import android.util.Log;

/**
 * A report job for the SDK's executor: run() calls runTask and logs whatever it throws, so one
 * failed job never ends the worker thread.
 */
public abstract class ReportRunnable implements Runnable {
    private static final String TAG = "ReportRunnable";

    /** Whether the job needs the SDK to be initialised before it runs. */
    protected final boolean needInit;

    public ReportRunnable(boolean needInit) {
        this.needInit = needInit;
    }

    public abstract void runTask();

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Throwable t) {
            Log.w(TAG, "report job failed", t);
        }
    }
}
