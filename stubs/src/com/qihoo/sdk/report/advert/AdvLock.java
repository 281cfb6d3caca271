// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.advert;

/** Its class object is the lock that guards the advert executor's creation. */
final class AdvLock {
    private AdvLock() {
    }
}
