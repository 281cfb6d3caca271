// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.config.ControlFlag;

public final class ReportSettings {

    /** Where advert events go; the stand-in has no report server. */
    public static final String advEventUrl = "";

    private ReportSettings() {
    }

    /** The stand-in gets no control flags from a server, so no device detail is enabled. */
    public static ControlFlag getControlFlag(Context context) {
        return new ControlFlag(0);
    }
}
