// A plain stand-in for the 360 analytics SDK (QHStatAgent / LDSdk), not the SDK itself: it sends and records nothing, it only logs.
package com.qihoo360.ld.sdk;

/** Settings for LDSdk.init. */
public class LDConfig {
    private String appkey;
    private boolean msaSdkEnabled = true;
    private boolean logEnabled;

    public LDConfig setAppkey(String appkey) {
        this.appkey = appkey;
        return this;
    }

    public LDConfig disableMsaSdk() {
        msaSdkEnabled = false;
        return this;
    }

    public LDConfig enableLog() {
        logEnabled = true;
        return this;
    }

    @Override
    public String toString() {
        return "LDConfig{appkey set: " + (appkey != null) + ", msa: " + msaSdkEnabled + ", log: " + logEnabled + "}";
    }
}
