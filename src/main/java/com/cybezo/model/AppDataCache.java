/*
 * Keeps one process-wide copy of the user, the hybrid config, the app locale and the enterprise
 * settings in static fields. init loads the first three from the app_config, user_config and
 * hybrid_config stores. Every setter except setEnterpriseSettings replaces its field and writes it
 * back, so the next init restores it. Getters return the in-memory fields, which are null until
 * init or a setter fills them.
 */
package com.cybezo.model;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.common.logger.Logger;
import com.cybezo.model.user.UserInfo;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;
import com.google.gson.Gson;

import java.util.Locale;

public class AppDataCache {
    public static final String KEY_LANGUAGE = "application_locale_language";
    public static final String KEY_COUNTRY = "application_locale_country";

    private final static String HYBRID = "hybrid";
    private final static String CONTACT = "contact";

    private static HybridConfigResp.HybridConfig hybridConfig;
    private static Locale locale;
    private static UserInfo userInfo;
    /**
     * Memory only: nothing writes it to storage, so it stays null after each start until
     * setEnterpriseSettings runs.
     */
    private static DataTypes.EnterpriseSettingsBundle enterpriseSettings;

    public static void init(Context context) {
        Storage appStorage = StorageProvider.get("app_config");
        Storage userStorage = StorageProvider.get("user_config");
        Storage hybridStorage = StorageProvider.get("hybrid_config");
        // The user is read in its own try block, so a failure while reading user_config does not
        // skip the hybrid config and the locale. Exceptions are only printed.
        try {
            userInfo = userStorage.getObject(CONTACT, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception in this block, including one from reading hybrid_config, skips the locale
        // lines, so locale stays null.
        try {
            hybridConfig = hybridStorage.getObject(HYBRID, HybridConfigResp.HybridConfig.class);
            Logger.debug((Object) new Gson().toJson(hybridConfig));
            Logger.debug((Object) new Gson().toJson(userInfo));
            String language = appStorage.getString(KEY_LANGUAGE);
            String country = appStorage.getString(KEY_COUNTRY);
            // An empty or missing saved language leaves locale null; setLocale stores empty
            // strings for an absent language, so a Locale with language "" reloads as null.
            if (!TextUtils.isEmpty(language)) {
                locale = new Locale(language, country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void setLocale(Locale locale) {
        Storage appStorage = StorageProvider.get("app_config");
        AppDataCache.locale = locale;
        // A null locale deletes both keys, so the next init finds no language and keeps locale
        // null.
        if (AppDataCache.locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            appStorage.putString(KEY_LANGUAGE, language == null ? "" : language);
            appStorage.putString(KEY_COUNTRY, country == null ? "" : country);
        } else {
            appStorage.remove(KEY_LANGUAGE);
            appStorage.remove(KEY_COUNTRY);
        }
    }

    public static synchronized Locale getLocale() {
        return locale;
    }

    public static synchronized void setUserInfo(UserInfo userInfo) {
        AppDataCache.userInfo = userInfo;
        Storage userStorage = StorageProvider.get("user_config");
        // Written through under CONTACT on every call, which init reads back on the next start.
        userStorage.put(CONTACT, userInfo);
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static synchronized void setEnterpriseSettings(DataTypes.EnterpriseSettingsBundle enterpriseSettings) {
        AppDataCache.enterpriseSettings = enterpriseSettings;
    }

    public static DataTypes.EnterpriseSettingsBundle getEnterpriseSettings() {
        return enterpriseSettings;
    }

    public static synchronized void setHybridConfigSync(final HybridConfigResp.HybridConfig hybridConfig) {
        AppDataCache.hybridConfig = hybridConfig;
        Storage hybridConfigStorage = StorageProvider.get("hybrid_config");
        // Saved under HYBRID in hybrid_config, the entry init reads back.
        hybridConfigStorage.putObject(HYBRID, hybridConfig);
        Logger.debug((Object) new Gson().toJson(hybridConfig));
    }

    public static HybridConfigResp.HybridConfig getHybridConfig() {
        // The stored copy is read only for the debug log; the method returns the in-memory field
        // set by init or setHybridConfigSync, not what storage holds.
        Storage hybridConfigStorage = StorageProvider.get("hybrid_config");
        HybridConfigResp.HybridConfig liferayConfig = hybridConfigStorage.getObject(HYBRID, HybridConfigResp.HybridConfig.class);
        Logger.debug((Object) new Gson().toJson(liferayConfig));
        return hybridConfig;

    }

}
