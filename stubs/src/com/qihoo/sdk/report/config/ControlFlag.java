// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo.sdk.report.config;

/** Bit set of the details a report may carry (bit 0 model, 4 brand, 5 manufacturer, ...). */
public final class ControlFlag {
    private final long bits;

    public ControlFlag(long bits) {
        this.bits = bits;
    }

    public boolean isEnabled(int bit) {
        return (bits & (1L << bit)) != 0;
    }
}
