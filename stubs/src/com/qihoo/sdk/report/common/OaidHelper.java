// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.common;

/** Open advertising id. The stand-in has no MSA SDK, so there is none. */
public final class OaidHelper {

    private OaidHelper() {
    }

    public static String getOaid() {
        return "";
    }
}
