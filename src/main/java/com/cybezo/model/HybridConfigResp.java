/*
 * Serializable response holder whose single field carries an enterprise's deployment settings:
 * service and login URLs, login window size, branding, share switches, update URLs and per-locale
 * product names.
 */
package com.cybezo.model;

import java.io.Serializable;

public class HybridConfigResp implements Serializable {

    /**
     * Pins the serialization id, so saved instances keep deserializing after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -3162736934962058187L;

    public HybridConfig enterprise_info;

    /**
     * Also Serializable, so the whole response can be serialized together with its nested config.
     */
    public static class HybridConfig implements Serializable {
        public String base_url;
        public String host_url;
        public String api_host_url;
        public String realtime_url;

        public int pc_login_window_width;
        public int pc_login_window_height;
        public String mobile_loginurl;
        public String pc_loginurl;

        public String logo;
        public String appdownloadurl;
        public String appdownloadurl_mac;
        public String enterprise_name;

        public boolean is_open_weixin_work_share;
        public boolean is_open_qq_share;
        public boolean is_open_dingding_share;
        public boolean is_open_wechat_share;

        public String update_url_windows;
        public String update_url_windows_trial;
        public String update_url_mac;
        public String update_url_mac_trial;

        public String product_id;
        public String product_name_en;
        public String product_name_zh_cn;
        public String product_name_zh_hk;
        public String product_name_zh_tw;

        public boolean is_original_login;//混合部署是否支持前端保存登录名和密码的套餐
    }

}
