// A plain stand-in for the ZXing Android scanner app classes (not zxing core, not the app itself).
package com.google.zxing.common;

/** Where a scan request came from; the app's own scanner page is NONE. */
public enum IntentSource {
    NONE
}
