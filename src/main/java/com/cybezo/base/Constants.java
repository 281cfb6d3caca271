/*
 * Compile-time build settings: build and push mode, feature defaults, package and version
 * identity, URL schemes, third-party app keys and the v2 backend host and product ids. All are
 * static final primitives or strings, so javac inlines them into callers, and changing one means
 * recompiling every class that reads it.
 */
package com.cybezo.base;

public class Constants {

    /**
     * Compile-time constant false, so any branch guarded only by this flag is left out of the
     * compiled callers.
     */
    public static final boolean debugMode = false;

    /**
     * Chooses one of the two PushModeState strings.
     */
    public static final String pushModeQPush = PushModeState.modeQPush;

    /**
     * Config and HybridUtil compare this with TextUtils.equals, so a value that matches none of
     * the BuildModeState strings falls through to their default branches.
     */
    @BuildModeState.mode
    public static final String buildMode = BuildModeState.modeHybrid;

    //是否强制升级
    public static final boolean forceUpdate = false;

    //默认是否自动登陆
    public static final boolean autoLogin = true;

    //默认是否有推送的功能
    public static final boolean pushEnabled = true;

    //默认是否开启数据采集
    public static final boolean analyticsEnabled = true;

    //默认是否开启崩溃日志
    public static final boolean crashReportEnabled = false;

    //包名
    public static final String packageName = "com.cybezo.nbox";

    //版本号
    public static final String versionName = "1.0.1";

    //构建版本
    public static final int versionCode = 1;

    //SchemeURL
    public static final String appScheme = "nbox";

    //产品唯一id
    public static final String appKey = "nbox";

    //产品唯一id
    public static final String appId = "nbox";

    //客户端标识
    public static final String clientKey = "YOUR_CLIENT_KEY";

    //客户端秘钥
    public static final String clientSecret = "YOUR_CLIENT_SECRET";

    public static final String reservedI = "";
    public static final String reservedJ = "";
    public static final String reservedK = "";
    public static final String reservedL = "";
    public static final String reservedM = "";
    public static final String reservedN = "";
    public static final String reservedO = "";
    public static final String reservedP = "";
    public static final String reservedQ = "";
    public static final String reservedR = "";
    public static final String reservedS = "";
    public static final String reservedT = "";
    public static final String reservedU = "";

    //设备间传播的scheme
    public static final String openScheme = "opennbox";

    //微信分享appId
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    //微信小程序原始id
    public static final String wechatAppletUserName = "YOUR_WECHAT_APPLET_USER_NAME";
    //分享appId
    public static final String qqAppId = "YOUR_QQ_APP_ID";
    //钉钉登陆appId
    public static final String dingtalkAppKey = "YOUR_DINGTALK_APP_KEY";

    //v2版本后台base url
    public static final String v2HostUrl = "https://v2.vendor.example/";

    /**
     * Holds the same value as v2HostUrl.
     */
    public static final String v2LoginUrl = "https://v2.vendor.example/";

    /**
     * HybridUtil passes v2ProductId and v2ProductKey as the last two ServiceConfig.init arguments
     * whenever it falls back to the v2 defaults.
     */
    public static final String v2ProductId = "garvonix_v2";

    public static final String v2ProductKey = "garvonix_v2";
}
