/*
 * Lazily created singleton that returns the service page URLs, switching to the hybrid variants
 * when Constants.buildMode equals the hybrid mode string.
 */
package com.cybezo.base;

import android.text.TextUtils;

public class Config {

    private final String serviceUrl = "https://www.vendor.example/home/service";
    private final String mobileServiceUrl = "https://www.vendor.example/home/service_mobile";
    private final String hybridServiceUrl = "https://www.vendor.example/home/service";
    private final String yunzhouMobileServiceUrl = "https://www.vendor.example/home/service_mobile_yunzhou";

    private Config() {
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization guarantees a single instance without locking.
     */
    private static class InnerClass {
        private static final Config instance = new Config();
    }

    public static Config getInstance() {
        return InnerClass.instance;
    }

    public String getServiceUrl() {
        // In hybrid mode this returns hybridServiceUrl, which currently holds the same string as
        // serviceUrl, so both branches give the same address.
        if (TextUtils.equals(Constants.buildMode, BuildModeState.modeHybrid)) {
            return hybridServiceUrl;
        }
        return serviceUrl;
    }

    public String getMobileServiceUrl() {
        // TextUtils.equals compares by content, so any buildMode other than the hybrid string gets
        // the default mobile URL.
        if (TextUtils.equals(Constants.buildMode, BuildModeState.modeHybrid)) {
            //混合云的登陆地址
            return yunzhouMobileServiceUrl;
        }
        return mobileServiceUrl;
    }
}
