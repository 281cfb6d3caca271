/*
 * Keeps the app's persistent settings as static helpers over named Storage groups from
 * StorageProvider: app config, app sync config, user config and user sync config.
 * initApplicationConfigs is the startup entry point: it first moves entries from an older
 * SharedPreferences file into those groups, then fixes the cache root and fills the static path
 * fields of CybezoConfiguration from the enterprise string. The other methods read or write one
 * key or a small group of keys, such as auth tokens, push and download switches, ignored versions,
 * per-space file sort and JSON-encoded id lists, and apply a default when a value is absent.
 */
package com.cybezo.model.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.ext.utils.LocaleUtils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.json.JSON;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;
import com.cybezo.storage.tools.ProcessLock;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state; everything it reads or writes lives in the Storage groups,
 * CybezoConfiguration or AppDataCache.
 */
public class SettingProvider {

    public static final String GROUP_APP = "group_app";
    public static final String GROUP_CACHE = "group_user";
    public static final String GROUP_OFFLINE = "group_offline";

    public static final String CACHE_ROOT_DIR = "CybezoCacheRootDir";

    /**
     * Group names passed to StorageProvider.get: tokens and counters go to USER_SYNC_CONFIG, the
     * push token to APP_SYNC_CONFIG, the cache root and login version to APP_CONFIG, and per-user
     * preferences to USER_CONFIG.
     */
    public static final String APP_CONFIG = "app_config";
    public static final String APP_SYNC_CONFIG = "app_sync_config";
    public static final String USER_CONFIG = "user_config";
    public static final String USER_SYNC_CONFIG = "user_sync_config";

    public static final String HYBRID_CONFIG = "hybrid_config";
    /**
     * false wifi环境下不下载时G流量
     *
     * @see #isWifiDownloadOnly()
     */
    public static final String WifyDownload = "WIFYDOWNLOAD";

    /**
     * 是否保持登陆状态的KEY
     */
    public static final String KeepLoginIn = "KEEPLOGINSTATE";
    public static final String PUSH_STATE = "push_state";

    /**
     * The migration runs before APP_CONFIG is read here; the old preferences file name is the
     * enterprise string plus "_setting" in lower case, so "Acme" gives "acme_setting".
     */
    public static void initApplicationConfigs(Context context, String enterpriseInfo) {
        CybezoConfiguration.PACKAGE_NAME = context.getPackageName();
        CybezoConfiguration.ENTERPRISE_INFO = enterpriseInfo;
        dataMigration(context, (enterpriseInfo + "_setting").toLowerCase());

        Storage storage = StorageProvider.get(APP_CONFIG);
        // The cache root is computed only when none is stored and then saved, so later launches
        // reuse the same path instead of calling initCybezoCacheRoot again.
        CybezoConfiguration.CYBEZO_CACHE_ROOT = storage.getString(CACHE_ROOT_DIR);
        if (CybezoConfiguration.CYBEZO_CACHE_ROOT == null) {
            CybezoConfiguration.CYBEZO_CACHE_ROOT = CybezoFileCache.initCybezoCacheRoot(context);
            storage.putString(CACHE_ROOT_DIR, CybezoConfiguration.CYBEZO_CACHE_ROOT);
            AppDebug.debug("SettingProvider", "==================>>>>>>>>>>>>> CYBEZO_CACHE_ROOT " + CybezoConfiguration.CYBEZO_CACHE_ROOT);
        }
        // These paths are relative to the enterprise name, for example "acme" gives
        // "acme/Cybezo-Cache".
        CybezoConfiguration.DEFAULT_CACHE_DIR = enterpriseInfo + "/Cybezo-Cache";
        CybezoConfiguration.VIEWER_CACHE_DIR = enterpriseInfo + "/Cybezo-Doc";
        CybezoConfiguration.COMMENT_VOICE_DIR = enterpriseInfo + "/voice-ogg";
        CybezoConfiguration.CYBEZO_DOWNLOAD_TEMP = enterpriseInfo + "/Cybezo-Download-Temp";
        CybezoConfiguration.CYBEZO_TEMP = enterpriseInfo + "/Cybezo-Temp";
        CybezoConfiguration.CYBEZO_PHOTO = enterpriseInfo + "/Cybezo-Image";
        CybezoConfiguration.CYBEZO_LOG = enterpriseInfo + "/Cybezo-Log";
        CybezoConfiguration.CYBEZO_DOWNLOAD = enterpriseInfo + "/Cybezo-Download";
    }


    /**
     * Flag in APP_CONFIG; once true, dataMigration skips the move on every later start.
     */
    private static final String OLD_DATA_MOVED = "old_data_moved";
    @Deprecated
    private static void dataMigration(Context context, String sharePreferenceName) {
        ProcessLock fileLock = null;
        try {
            fileLock = ProcessLock.acquire(context);
            Storage appStorage = StorageProvider.get(APP_CONFIG);
            Storage cacheStorage = StorageProvider.get(USER_CONFIG);
            Storage syncStorage = StorageProvider.get(USER_SYNC_CONFIG);

            if (!appStorage.getBoolean(OLD_DATA_MOVED)) {
                SharedPreferences preferences = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);

                Map<String, ?> saved = preferences.getAll();

                // An empty or null map opens no transactions, but the old file is still cleared
                // and the flag still set.
                if (!CollectionUtils.isMapEmpty(saved)) {
                    // All three groups are put into a transaction before the loop and committed
                    // after it, so each group is written as one batch rather than once per key.
                    appStorage.beginTransaction();
                    cacheStorage.beginTransaction();
                    syncStorage.beginTransaction();
                    for (Map.Entry<String, ?> entry : saved.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        // Keys are routed by exact name: the listed app-wide keys go to
                        // APP_CONFIG, token and counter keys to USER_SYNC_CONFIG, and any other
                        // key to USER_CONFIG.
                        switch (key) {
                            case "application_locale_language":
                            case "application_locale_country":
                            case "guide_common_use":
                            case "guide_goto":
                            case "login":
                            case "invite_colleague":
                            case "is_frist_login":
                            case "msg_filter":
                            case "Current_Login_Version":
                            case "invite_collab":
                                appStorage.put(key, value);
                                break;
                            case "Auth-Token":
                            case "refresh_token":
                            case "expires_at":
                            case "notification_num":
                            case "unread_message_count":
                                syncStorage.put(key, value);
                                break;
                            default:
                                cacheStorage.put(key, value);
                                break;
                        }
                    }
                    appStorage.commitTransaction();
                    cacheStorage.commitTransaction();
                    syncStorage.commitTransaction();
                }

                // apply() clears the old file asynchronously; the flag is written after it so a
                // finished migration is not repeated.
                preferences.edit().clear().apply();

                appStorage.putBoolean(OLD_DATA_MOVED, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void initLocale(Context context) {
        // Only fills the locale when none is cached, so a locale set earlier is kept.
        if (AppDataCache.getLocale() == null) {
            AppDataCache.setLocale(getCurrentSystemLocale(context.getResources()));
        }
    }

    /**
     * Maps the system locale onto one of three results: Chinese with the Hant script gives
     * TRADITIONAL_CHINESE, any other Chinese gives SIMPLIFIED_CHINESE, and every other language
     * gives ENGLISH; for example fr-FR gives ENGLISH.
     */
    private static Locale getCurrentSystemLocale(Resources res) {
        Configuration conf = res.getConfiguration();
        Locale defaultLocale = Locale.ENGLISH;
        Locale current;
        // getLocales() exists only from API 24 (N); on older releases the single conf.locale field
        // is used, and on newer ones the first, most preferred entry of the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            current = conf.getLocales().get(0);
        else
            current = conf.locale;

        if ("zh".equals(conf.locale.getLanguage())) {
            String scriptCode = LocaleUtils.getScript(current);
            if ("Hant".equals(scriptCode))
                return Locale.TRADITIONAL_CHINESE;
            else
                return Locale.SIMPLIFIED_CHINESE;
        } else
            return defaultLocale;
    }

    public static String localeToString(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // The country is appended only when present: language "en" with country "US" gives
        // "en-US", and "en" with no country gives "en".
        return language + (TextUtils.isEmpty(country) ? "" : "-" + country);
    }

    public static String getAuthToken() {
        Storage storage = StorageProvider.get(USER_SYNC_CONFIG);
        return storage.getString("Auth-Token");
    }

    public static String getRefreshToken() {
        Storage storage = StorageProvider.get(USER_SYNC_CONFIG);
        return storage.getString("refresh_token");
    }

    public static long getRefreshTokenExpiresAt() {
        Storage storage = StorageProvider.get(USER_SYNC_CONFIG);
        return storage.getLong("expires_at");
    }

    /**
     * The three values are written inside one transaction so the token, refresh token and expiry
     * time are committed together.
     */
    public static void setAuthToken(String token, String refreshToken, long expiresAt) {
        Storage storage = StorageProvider.get(USER_SYNC_CONFIG);
        storage.beginTransaction();
        storage.putString("Auth-Token", token);
        storage.putString("refresh_token", refreshToken);
        storage.putLong("expires_at", expiresAt);
        storage.commitTransaction();
    }

    public static String getPushToken() {
        Storage storage = StorageProvider.get(APP_SYNC_CONFIG);
        return storage.getString("push_token");
    }

    public static void setPushToken(String pushToken) {
        Storage storage = StorageProvider.get(APP_SYNC_CONFIG);
        storage.putString("push_token", pushToken);
    }

    public static boolean isWifiDownloadOnly() {
        Storage storage = StorageProvider.get(USER_CONFIG);
        // Defaults to false, so downloads over any network are allowed until the user turns this
        // on.
        return storage.getBoolean(WifyDownload, false);
    }

    public static void setWifiDownloadOnly(boolean wifiDownloadOnly) {
        Storage storage = StorageProvider.get(USER_CONFIG);
        storage.putBoolean(WifyDownload, wifiDownloadOnly);
    }

    public static boolean isKeepLoginInState() {
        Storage storage = StorageProvider.get(USER_CONFIG);
        // Defaults to true when the key has never been written.
        return storage.getBoolean(KeepLoginIn, true);
    }

    public static void setKeepLoginInState(boolean isKeepLoginIn) {
        Storage storage = StorageProvider.get(USER_CONFIG);
        storage.putBoolean(KeepLoginIn, isKeepLoginIn);
    }

    public static boolean isPushState() {
        Storage storage = StorageProvider.get(USER_CONFIG);
        // Push is on by default when the key has never been written.
        return storage.getBoolean(PUSH_STATE, true);
    }

    public static void setPushState(boolean pushState) {
        Storage storage = StorageProvider.get(USER_CONFIG);
        storage.putBoolean(PUSH_STATE, pushState);
    }

    /**
     * 获取登陆用户信息
     *
     * @param context
     */
    @Deprecated
    public static UserInfo getContact(Context context) {
        // The context is not used; the result is whatever user AppDataCache holds, possibly null.
        return AppDataCache.getUserInfo();
    }

    public static boolean isLoginUser(Contact contact) {
        UserInfo user = AppDataCache.getUserInfo();
        // A missing cached user gives false rather than throwing.
        return user != null && user.getId() == contact.getId();
    }

    public static boolean isNewVersionLogin(String version) {
        // The stored value defaults to the argument, so on the first run this returns false; with
        // "1.0" stored, a call with "1.1" returns true.
        return !version.equals(StorageProvider.get(APP_CONFIG).getString("Current_Login_Version", version));
    }

    public static void updateCurrentVersion(String version) {
        Storage storage = StorageProvider.get(APP_CONFIG);
        storage.putString("Current_Login_Version", version);
    }

    /**
     * Reads the whole ignored-version set, adds the name when check is true or removes it when
     * false, and writes the full set back; adding an existing name or removing a missing one
     * leaves the contents unchanged.
     */
    public static void setIgnoreThisVersion(String versionName, boolean check) {
        Storage storage = StorageProvider.get(USER_CONFIG);
        Set<String> versions = storage.getStringSet("ignore_this_version");
        versions = versions == null ? new HashSet<String>() : versions;
        boolean exist = versions.contains(versionName);
        if (check) {
            if (!exist) {
                versions.add(versionName);
            }
        } else {
            if (exist) {
                versions.remove(versionName);
            }
        }
        storage.putStringSet("ignore_this_version", versions);
    }

    public static boolean isIgnored(String versionName) {
        Storage storage = StorageProvider.get(USER_CONFIG);
        Set<String> versions = storage.getStringSet("ignore_this_version");
        // No set stored means no version has been ignored yet.
        if (versions == null)
            return false;
        return versions.contains(versionName);
    }

    public static void saveFileSort(BaseItemSort baseItemSort) {
        saveFileSort(baseItemSort, null);
    }

    private static final String KEY_SORT_TYPE = "file_list_sort_type";
    private static final String KEY_SORT_ORDER = "file_list_sort_order";
    private static final String KEY_COLLAB_SORT_TYPE = "collab_file_list_sort_type";
    private static final String KEY_COLLAB_SORT_ORDER = "collab_file_list_sort_order";
    private static final String KEY_DEPARTMENT_SORT_TYPE = "department_file_list_sort_type";
    private static final String KEY_DEPARTMENT_SORT_ORDER = "department_file_list_sort_order";

    /**
     * The space type picks one of three key pairs: department, collab, or the personal pair for
     * any other type including null. A null sort removes both keys so getFileSort falls back to
     * its default; otherwise the enum names are stored.
     */
    public static void saveFileSort(BaseItemSort baseItemSort, SpaceType.Type type) {
        Storage storage = StorageProvider.get(USER_CONFIG);
        if (SpaceType.Type.department_space.equals(type)) {
            if (baseItemSort == null) {
                storage.remove(KEY_DEPARTMENT_SORT_TYPE);
                storage.remove(KEY_DEPARTMENT_SORT_ORDER);
            } else {
                storage.putString(KEY_DEPARTMENT_SORT_TYPE, baseItemSort.type.name());
                storage.putString(KEY_DEPARTMENT_SORT_ORDER, baseItemSort.order.name());
            }
        } else if (SpaceType.Type.collab_space.equals(type)) {
            if (baseItemSort == null) {
                storage.remove(KEY_COLLAB_SORT_TYPE);
                storage.remove(KEY_COLLAB_SORT_ORDER);
            } else {
                storage.putString(KEY_COLLAB_SORT_TYPE, baseItemSort.type.name());
                storage.putString(KEY_COLLAB_SORT_ORDER, baseItemSort.order.name());
            }
        } else {
            if (baseItemSort == null) {
                storage.remove(KEY_SORT_TYPE);
                storage.remove(KEY_SORT_ORDER);
            } else {
                storage.putString(KEY_SORT_TYPE, baseItemSort.type.name());
                storage.putString(KEY_SORT_ORDER, baseItemSort.order.name());
            }
        }
    }

    public static BaseItemSort getFileSort() {
        return getFileSort(null);
    }

    /**
     * Stored names are turned back into enums with valueOf; a missing key reads as "", which makes
     * valueOf throw IllegalArgumentException, so the value stays null. If the type parses but the
     * order does not, create gets a null order. With no stored type the defaults are time/desc for
     * department, open/desc for collab, and time/desc otherwise.
     */
    public static BaseItemSort getFileSort(SpaceType.Type type) {
        Storage storage = StorageProvider.get(USER_CONFIG);
        if (SpaceType.Type.department_space.equals(type)) {
            Sort.Type sortType = null;
            Sort.Order sortOrder = null;
            try {
                sortType = Sort.Type.valueOf(storage.getString(KEY_DEPARTMENT_SORT_TYPE, ""));
                sortOrder = Sort.Order.valueOf(storage.getString(KEY_DEPARTMENT_SORT_ORDER, ""));
            } catch (IllegalArgumentException e) {
                // missing or invalid stored value
            }


            if (sortType != null) {
                return BaseItemSort.create(sortType, sortOrder);
            }
            return BaseItemSort.create(Sort.Type.time, Sort.Order.desc);
        } else if (SpaceType.Type.collab_space.equals(type)) {
            Sort.Type sortType = null;
            Sort.Order sortOrder = null;
            try {
                sortType = Sort.Type.valueOf(storage.getString(KEY_COLLAB_SORT_TYPE, ""));
                sortOrder = Sort.Order.valueOf(storage.getString(KEY_COLLAB_SORT_ORDER, ""));
            } catch (IllegalArgumentException e) {
                // missing or invalid stored value
            }

            if (sortType != null) {
                return BaseItemSort.create(sortType, sortOrder);
            }
            return BaseItemSort.create(Sort.Type.open, Sort.Order.desc);
        } else {
            Sort.Type sortType = null;
            Sort.Order sortOrder = null;
            try {
                sortType = Sort.Type.valueOf(storage.getString(KEY_SORT_TYPE, ""));
                sortOrder = Sort.Order.valueOf(storage.getString(KEY_SORT_ORDER, ""));
            } catch (IllegalArgumentException e) {
                // missing or invalid stored value
            }

            if (sortType != null) {
                return BaseItemSort.create(sortType, sortOrder);
            }
            return BaseItemSort.create(Sort.Type.time, Sort.Order.desc);
        }
    }

    private static final String KEY_COLLAB_EXTERNAL_COACTOR_LIST = "collab_external_coactor_list";
    public static void saveCollabEnterpriseList(List<DataTypes.ExternalCoactor> list) {
        // The list is stored as one JSON string under a USER_CONFIG key.
        StorageProvider.get(USER_CONFIG).putString(KEY_COLLAB_EXTERNAL_COACTOR_LIST, JSON.toJSONString(list));
    }

    private static final String KEY_FOLDER_MAIN_DEPARTMENT_IDS = "folder_main_department_ids";

    public static void saveFolderMainDepartmentIds(List<Long> mainDepartmentIds) {
        StorageProvider.get(USER_CONFIG).putString(KEY_FOLDER_MAIN_DEPARTMENT_IDS, JSON.toJSONString(mainDepartmentIds));
    }

    /**
     * Any exception while reading or parsing, including a missing or malformed value, gives null
     * instead of a list.
     */
    public static List<Long> getFolderMainDepartmentIds() {
        try {
            String json = StorageProvider.get(USER_CONFIG).getString(KEY_FOLDER_MAIN_DEPARTMENT_IDS);
            return JSON.parseArray(json, Long.TYPE);
        } catch (Exception e) {
            return null;
        }
    }

    private static final String KEY_FOLDER_GOTO_DEPARTMENT_IDS = "folder_goto_department_ids";

    public static void saveGoToDepartmentIds(Context context, List<Long> mainDepartmentIds) {
        // A null list is ignored and the previously saved ids stay in place; the context is not
        // used.
        if (mainDepartmentIds != null) {
            StorageProvider.get(USER_CONFIG).putString(KEY_FOLDER_GOTO_DEPARTMENT_IDS, JSON.toJSONString(mainDepartmentIds));
        }
    }


    /**
     * The context is not used; the JSON string is parsed back into Long values, and any exception
     * gives null.
     */
    public static List<Long> getGoToDepartmentIds(Context context) {
        try {
            String json = StorageProvider.get(USER_CONFIG).getString(KEY_FOLDER_GOTO_DEPARTMENT_IDS);
            return JSON.parseArray(json, Long.class);
        } catch (Exception e) {
            return null;
        }
    }


}
