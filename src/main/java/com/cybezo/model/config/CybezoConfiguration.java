package com.cybezo.model.config;

/**
 * Process-wide settings filled in at start by SettingProvider.initApplicationConfigs. The
 * directory values are relative to CYBEZO_CACHE_ROOT and begin with the enterprise's name, so
 * each enterprise keeps its own files.
 */
public class CybezoConfiguration {
    public static String PACKAGE_NAME;
    public static String ENTERPRISE_INFO;
    /**
     * Absolute directory holding all the app's files.
     */
    public static String CYBEZO_CACHE_ROOT;
    public static String DEFAULT_CACHE_DIR;
    public static String VIEWER_CACHE_DIR;
    public static String COMMENT_VOICE_DIR;
    public static String CYBEZO_DOWNLOAD_TEMP;
    public static String CYBEZO_TEMP;
    public static String CYBEZO_PHOTO;
    public static String CYBEZO_LOG;
    public static String CYBEZO_DOWNLOAD;
    /**
     * Set while the app restarts itself to apply another language.
     */
    public static boolean isChangingLanguage;
}
