/*
 * Process-wide singleton that keeps an app Context and decides which host, login URL and product
 * identifiers are passed to ServiceConfig.init, based on the build mode and the hybrid config
 * cached in AppDataCache. It also resolves the product name shown to users. setContext must run
 * before getProductName reaches its resource fallback, since the field is null until then.
 */
package com.cybezo.base;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.model.AppDataCache;
import com.cybezo.model.HybridConfigResp;
import com.cybezo.net.serverconfig.ServiceConfig;

/**
 * 混合云相关的公用方法
 */
public class HybridUtil {

    /**
     * Set only by setContext and read only by getProductName outside public mode.
     */
    private Context context;

    private HybridUtil() {
    }

    private static class InnerClass {
        private static final HybridUtil instance = new HybridUtil();
    }

    public static HybridUtil getInstance() {
        return InnerClass.instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 获取产品名称
     */
    public String getProductName() {
        if (TextUtils.equals(Constants.buildMode, BuildModeState.modePublic)) {
            // Example by locale country: "CN" gives product_name_zh_cn, "TW" gives
            // product_name_zh_tw, and any other country such as "US" gives product_name_en.
            if (AppDataCache.getLocale().getCountry().equals("CN")) {
                return AppDataCache.getHybridConfig().product_name_zh_cn;
            } else if (AppDataCache.getLocale().getCountry().equals("TW")) {
                return AppDataCache.getHybridConfig().product_name_zh_tw;
            } else {
                return AppDataCache.getHybridConfig().product_name_en;
            }
        }
        // Every mode except public uses the app_name string resource through the stored context.
        return context.getString(R.string.app_name);
    }

    /**
     * Service配置
     */
    public void applyServiceConfig(Context context) {
        // Hybrid mode with a cached config uses its host_url and mobile_loginurl and passes
        // product_id for both trailing arguments. Without a cached config, and in every other
        // mode, v2HostUrl is used for both URLs.
        if (TextUtils.equals(Constants.buildMode, BuildModeState.modeHybrid)) {
            HybridConfigResp.HybridConfig hybridConfig = AppDataCache.getHybridConfig();
            if (hybridConfig != null) {
                ServiceConfig.init(context, hybridConfig.host_url, hybridConfig.mobile_loginurl, hybridConfig.product_id, hybridConfig.product_id);
            } else {
                ServiceConfig.init(context, Constants.v2HostUrl,
                        Constants.v2HostUrl,
                        Constants.v2ProductId,
                        Constants.v2ProductKey
                );
            }
            return;
        }
        ServiceConfig.init(context, Constants.v2HostUrl,
                Constants.v2HostUrl,
                Constants.v2ProductId,
                Constants.v2ProductKey
        );
    }

    public void applyConfig(Context context, HybridConfigResp.HybridConfig config) {
        // Applies the given config directly, regardless of build mode, again passing product_id
        // for both trailing arguments.
        ServiceConfig.init(context, config.host_url, config.mobile_loginurl, config.product_id, config.product_id);
    }
}
