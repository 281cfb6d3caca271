// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.executor;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/** Hands out the SDK's executors; the stand-in uses them as they are. */
public final class ExecutorFactory {

    private ExecutorFactory() {
    }

    public static void init(Context context) {
    }

    public static ExecutorService wrap(ExecutorService executor) {
        return executor;
    }
}
