/*
 * Carries an organisation's environment switches as public boolean fields, each false until set,
 * with no methods or logic of its own.
 */
package com.cybezo.model.user;

import java.io.Serializable;

/**
 * 组织环境配置信息
 */
public class EnvConfigDetail implements Serializable {
    public boolean is_sensitive_info_detect_enabled;
    public boolean is_dlp_enabled;
    public boolean is_wps_edit_enabled;
    public boolean is_wps_preview_enabled;
    public boolean is_unzip_enabled;
    public boolean is_changxie_edit_enabled;
    public boolean is_feed_enabled;
    public boolean is_yiqixie_enabled;

}
