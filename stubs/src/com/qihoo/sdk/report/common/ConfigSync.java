// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.common;

import android.content.Context;

/**
 * Sync of the SDK's online configuration. The stand-in has no online configuration: a listener is
 * told at once that syncing has finished, without a load or an update.
 */
public final class ConfigSync {

    public interface Listener {
        void onLoaded(boolean ok, int code);

        void onUpdated(boolean ok, int code);

        void onFinish();
    }

    private ConfigSync() {
    }

    public static void addListener(Context context, Listener listener) {
        listener.onFinish();
    }
}
