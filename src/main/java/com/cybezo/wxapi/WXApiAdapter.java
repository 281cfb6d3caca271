package com.cybezo.wxapi;

import android.content.Context;

import com.cybezo.base.Constants;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's adapter over the WeChat SDK: the IWXAPI of the app's WeChat id, and whether the
 * WeChat on this phone takes the app's shares.
 */
public final class WXApiAdapter {

    private WXApiAdapter() {
    }

    public static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.wechatAppId, true);
        api.registerApp(Constants.wechatAppId);
        return api;
    }

    public static boolean isWXAppInstalledAndSupported(Context context) {
        if (context == null) {
            return false;
        }
        IWXAPI api = createApi(context);
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
    }
}
