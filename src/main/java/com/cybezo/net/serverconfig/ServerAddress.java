package com.cybezo.net.serverconfig;

import android.text.TextUtils;

/**
 * The addresses of one server: the base host that the API and web pages hang under (e.g.
 * "https://v2.vendor.example/"), the host of the sign-in pages, the product id (sent as
 * X-Custom-ProductId) and the share domain. A dynamic host, when set, stands in for the base host.
 * Saved as JSON by ServiceConfig, so it keeps plain fields.
 */
public class ServerAddress {
    private String baseHost;
    private String debugHost;
    private String host;
    private String shareDomain;
    private String dynamicHost;

    public ServerAddress(String baseHost, String debugHost, String host, String shareDomain) {
        this.baseHost = baseHost;
        this.debugHost = debugHost;
        this.host = host;
        this.shareDomain = shareDomain;
    }

    public String getBaseHost() {
        return baseHost;
    }

    public String getDebugHost() {
        return debugHost;
    }

    /**
     * The product id.
     */
    public String getHost() {
        return host;
    }

    public String getDynamicHost() {
        return dynamicHost;
    }

    public void setDynamicHost(String dynamicHost) {
        this.dynamicHost = dynamicHost;
    }

    /**
     * The dynamic host in the form of the base host: with a scheme ("https://" when it has none)
     * and a trailing "/". Null when no dynamic host is set.
     */
    public String getDynamicBaseHost() {
        if (TextUtils.isEmpty(dynamicHost)) {
            return null;
        }
        String base = dynamicHost.contains("://") ? dynamicHost : "https://" + dynamicHost;
        return base.endsWith("/") ? base : base + "/";
    }
}
