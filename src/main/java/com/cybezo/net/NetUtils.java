/*
 * Sets up static state for outgoing requests. init builds the user agent, loads cookies, fills the
 * client-info header and registers globalHeaders and then shareLinkHeaders with the client. Later
 * updates change those same two sets, so they reach the next request without registering again.
 * executeGet and executePost wrap the inherited blocking calls and return the body as a string.
 */
package com.cybezo.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.json.JSON;
import com.cybezo.net.base.BaseHttpCall;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Builds the default headers and the share-link credential headers and registers both sets with
 * CybezoOkHttpClient.
 */
public class NetUtils extends BaseHttpCall {

    private static final String USER_AGENT_HEADER = "User-Agent";
    public static final String CLIENT_INFO_HEADER = "cybezo-client-info";

    //获取设备信息
    public static String clientInfoJson;
    //USER_AGENT
    public static String userAgent = "OS:Android;";
    public static String deviceId;

    public static DynamicHeaders shareLinkHeaders = new DynamicHeaders();
    public static DynamicHeaders globalHeaders = new DynamicHeaders();

    private NetUtils() {
    }

    public static void init(Context context) {
        // Built before updateGlobalHeaders reads it, so the User-Agent header carries the full
        // string.
        userAgent = "OS:Android;VERSION:" + SystemHelper.getVersionName(context) + ";VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ";ID:" + Build.ID + ";";
        CybezoOkHttpClient.initCookies(context);
        updateClientInfo(context);
        // Registered in this order, so where both sets define a name, the share-link value
        // overrides the global one in the interceptor.
        CybezoOkHttpClient.addGlobalHeaders(globalHeaders);
        CybezoOkHttpClient.addGlobalHeaders(shareLinkHeaders);
        updateGlobalHeaders();
    }

    public static void updateClientInfo(Context context) {
        //初始化ClientInfo
        HashMap<String, Object> clientInfoMap = new HashMap<>();
        clientInfoMap.put("versionNumber", SystemHelper.getVersionName(context));
        clientInfoMap.put("deviceType", "Android");
        clientInfoMap.put("systemVersion", "Android " + Build.VERSION.RELEASE);
        clientInfoMap.put("scale", context.getResources().getDisplayMetrics().density);
        try {
            // If encoding throws, the remaining encoded fields are left out but the rest of the
            // map is still built; every Java platform must support UTF-8.
            clientInfoMap.put("brand", URLEncoder.encode(Build.BRAND, "utf-8"));
            clientInfoMap.put("appName", URLEncoder.encode(SystemHelper.getAppName(context), "utf-8"));
            clientInfoMap.put("deviceName", URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        clientInfoMap.put("version_check_enabled", false);
        clientInfoMap.put("language", SettingProvider.localeToString(AppDataCache.getLocale()));
        deviceId = SystemHelper.getDeviceId(context);
        if (deviceId != null)
            clientInfoMap.put("Device-ID", deviceId);
        clientInfoJson = JSON.toJSONString(clientInfoMap);
        if (clientInfoJson != null) {
            // Removal comes first because addHeader only skips exact name-and-value duplicates;
            // otherwise a new JSON string would be stored beside the old one.
            globalHeaders.removeHeader(CLIENT_INFO_HEADER);
            globalHeaders.addHeader(CLIENT_INFO_HEADER, clientInfoJson);
        }
    }

    /**
     * A repeated call with a changed host adds another X-Custom-ProductId entry instead of
     * replacing it; the interceptor then sends the one added last.
     */
    public static void updateGlobalHeaders() {
        if (!TextUtils.isEmpty(ServiceConfig.getHost())) {
            globalHeaders.addHeader("X-Custom-ProductId", ServiceConfig.getHost());
        }
        globalHeaders.addHeader(USER_AGENT_HEADER, userAgent);
    }

    public static void setShareLinkCredentials(String shareLinkToken, String verificationCode) {
        // A null token or code is stored but not sent, since isValid fails; a new token while one
        // exists adds a second entry.
        shareLinkHeaders.addHeader("Share-Link-Token", shareLinkToken);
        shareLinkHeaders.addHeader("Share-Link-Verification-Code", verificationCode);
    }

    public static void clearShareLinkCredentials() {
        shareLinkHeaders.removeHeader("Share-Link-Token");
        shareLinkHeaders.removeHeader("Share-Link-Verification-Code");
    }

    public static boolean hasShareLinkCredentials() {
        return shareLinkHeaders.containsHeader("Share-Link-Token") || shareLinkHeaders.containsHeader("Share-Link-Verification-Code");
    }

    /**
     * Returns the live list, so changes made by the caller alter the headers that are sent.
     */
    public static List<Header> getGlobalHeaders() {
        return globalHeaders.headers;
    }

    public static void addShareLinkExcludedPath(String path) {
        shareLinkHeaders.addExcludedPath(path);
    }

    public static void clearShareLinkExcludedPaths() {
        shareLinkHeaders.clearExcludedPaths();
    }

    /**
     * The body is read fully and closed in finally; null is returned when getBody yields no body.
     * The header set must not be null.
     */
    public static String executeGet(String url, Set<Header> headers) throws Exception {
        String result = null;
        ResponseBody response = null;
        try {
            response = getBody(url, headers.toArray(new Header[]{}));
            if (response != null) {
                result = response.string();
            }
        } finally {
            if (response != null) response.close();
        }

        return result;

    }

    public static String executePost(String url, RequestBody requestBody, Set<Header> headers) throws Exception {
        String result = null;
        ResponseBody response = null;
        try {
            response = postBody(url, requestBody, headers.toArray(new Header[]{}));

            if (response != null) {
                result = response.string();
            }
        } finally {
            if (response != null) response.close();
        }

        return result;
    }
}
