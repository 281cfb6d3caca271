// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.advert;

/** Token sent with advert events; the stand-in gets none from a server, so it stays empty. */
final class AdvToken {
    static volatile String dcToken = "";

    private AdvToken() {
    }
}
