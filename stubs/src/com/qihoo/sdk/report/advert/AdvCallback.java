// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.advert;

/** Told when the advert configuration may have changed. */
public interface AdvCallback {
    void onRefresh();
}
