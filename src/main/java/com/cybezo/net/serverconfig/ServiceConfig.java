/*
 * Keeps the app's single server address in static state and builds service URLs from it. init or
 * initDebugConfig must run first, since every getter dereferences serverAddress. init restores a
 * saved debug address in non-release builds and reapplies a dynamic host stored under
 * "user_config". setDynamicHost changes and persists that host, and getActiveHost and getApiHost
 * prefer it over the static hosts, so every URL built from getApiHost follows it.
 */
package com.cybezo.net.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybezo.ext.AppDebug;
import com.cybezo.ext.env.EnvManager;
import com.cybezo.ext.env.EnvModel;
import com.cybezo.model.json.JSON;
import com.cybezo.net.scene.NetUrl;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;

public class ServiceConfig {
    private static final String KEY_DYNAMIC_HOST = "key_dynamic_host";
    private static ServerAddress serverAddress;
    /**
     * Tells whether a non-empty dynamic host is stored; init and setDynamicHost keep it in step.
     */
    public static boolean useDynamicHost;

    private static final String TAG = "ServiceConfig";

    public static void init(Context context, String domainUrl, String baseUrl, String apiUrl, String shareDomain) {
        if (!AppDebug.isRelease()) {
            // Reuses the address saved by initDebugConfig, which is null when loading fails.
            serverAddress = loadDebugAddress(context);
        }
        // The saved address is kept only when its host equals apiUrl; otherwise, or when nothing
        // was loaded, an address is built from the arguments.
        if (serverAddress == null || !TextUtils.equals(serverAddress.getHost(), apiUrl)) {
            serverAddress = new ServerAddress(domainUrl, baseUrl, apiUrl, shareDomain);
        }
        String dynamicHost = StorageProvider.get("user_config").getString(KEY_DYNAMIC_HOST);
        useDynamicHost = !TextUtils.isEmpty(dynamicHost);
        // The stored value is passed on whether or not it is empty.
        serverAddress.setDynamicHost(dynamicHost);
    }

    public static String getHost() {
        return serverAddress.getHost();
    }

    public static String getActiveHost() {
        if (!TextUtils.isEmpty(serverAddress.getDynamicHost())) {
            return serverAddress.getDynamicHost();
        } else {
            return serverAddress.getHost();
        }
    }

    public static String getBaseHost() {
        return serverAddress.getBaseHost();
    }

    /**
     * 获取api接口地址，动态域名优先。
     */
    public static String getApiHost() {
        if (!TextUtils.isEmpty(serverAddress.getDynamicBaseHost())) {
            return serverAddress.getDynamicBaseHost();
        } else {
            return serverAddress.getBaseHost();
        }
    }

    public static String getDebugHost() {
        return serverAddress.getDebugHost();
    }

    public static String getShareUrl() {
        return new NetUrl(getApiHost()).appendPath("share").build();
    }

    public static String getCollectionUrl() {
        return new NetUrl(getApiHost()).appendPath("collection").build();
    }

    public static String getInviteUrl() {
        return new NetUrl(getApiHost()).appendPath("invite").build();
    }

    public static String getDownloadUrl() {
        return getVersionedApiUrl(1) + "/file/download";
    }

    public static String getMobileLoginUrl() {
        // Appends the login path only when the debug host lacks it, with no separator added: a
        // host H ending in a slash gives H + "sso/api/mobile_login".
        return getDebugHost().contains("sso/api/mobile_login") ? getDebugHost() : getDebugHost() + "sso/api/mobile_login";
    }

    public static String getApiUrl() {
        return new NetUrl(getApiHost()).appendPath("api").build();
    }

    public static String getVersionedApiUrl(int apiVersion) {
        // For example, apiVersion 2 appends "api/v2" to the api host.
        return new NetUrl(getApiHost()).appendPath("api/v" + apiVersion).build();
    }

    /**
     * Uses the base host directly, ignoring any dynamic host.
     */
    public static String getBaseApiUrl() {
        return new NetUrl(getBaseHost()).appendPath("api").build();
    }

    /**
     * Updates the live address first, then persists the change. An empty or null host deletes the
     * stored key and clears useDynamicHost.
     */
    public static void setDynamicHost(Context context, String dynamicHost) {
        serverAddress.setDynamicHost(dynamicHost);
        Storage storage = StorageProvider.get("user_config");
        if (TextUtils.isEmpty(dynamicHost)) {
            storage.remove(KEY_DYNAMIC_HOST);
            useDynamicHost = false;
        } else {
            storage.putString(KEY_DYNAMIC_HOST, dynamicHost);
            useDynamicHost = true;
        }
    }


    /**
     * Replaces the address outright. It is saved only outside release builds, where the next init
     * loads it back.
     */
    public static void initDebugConfig(Context context, String host, String mBaseUrl, String apiUrl) {
        serverAddress = new ServerAddress(mBaseUrl, apiUrl, host, null);
        if (!AppDebug.isRelease()) {
            saveDebugAddress(context, serverAddress);
        }
    }

    private static void saveDebugAddress(Context context, ServerAddress serverAddress) {
        SharedPreferences sp = context.getSharedPreferences("debug_env_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("currentServiceAddr", JSON.toJSONString(serverAddress));
        // commit writes synchronously, so the address is stored before the method returns.
        editor.commit();
    }

    /**
     * Returns null on any exception while reading or parsing, which makes init fall back to its
     * arguments.
     */
    private static ServerAddress loadDebugAddress(Context context) {
        ServerAddress address;
        try {
            SharedPreferences sp = context.getSharedPreferences("debug_env_sp", Context.MODE_PRIVATE);
            String data = sp.getString("currentServiceAddr", "");
            address = JSON.parseObject(data, ServerAddress.class);

            if (address != null) {
                //如果本次环境没有添加到本地配置中，那么将它添加到自定义环境。
                EnvModel envModel = EnvManager.INSTANCE.findByApiUrl(address.getBaseHost());
                if (envModel == null) {
                    // An unknown environment is registered as "custom_name" and then looked up
                    // again so it can become the current one.
                    EnvManager.INSTANCE.addEnv("custom_name", address.getBaseHost(), address.getHost());
                    EnvManager.INSTANCE.setCurrentEnv(EnvManager.INSTANCE.findByApiUrl(address.getBaseHost()));

                } else {
                    EnvManager.INSTANCE.setCurrentEnv(envModel);
                }
            }
        } catch (Exception e) {
            AppDebug.logError(TAG, "init debug local service error", e);
            return null;
        }
        return address;
    }
}
