/*
 * String lookup that lets a per-language override table replace Android string resources.
 * stringInfos is keyed by language code and then resource id, and its entries must be put in
 * before a lookup can hit. getString, getFormattedString and getCharSequence ask lookupOverride
 * first and fall back to Resources when it returns null or empty. Overrides apply only when the
 * language code equals the education LanguageType name; the translation is then picked by the
 * current app locale.
 */
package com.cybezo.base;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.EnterpriseInfo;

import java.util.HashMap;

public class IndividuationManager {

    public static final String englishCode = "en";
    public static final String traditionalChineseCode = "zh-TW";
    public static final String simplifiedChineseCode = "zh-CN";
    public static boolean overrideEnabled;

    /**
     * Outer key is the language code; the inner SparseArray is indexed by R.string id.
     */
    public static final HashMap<String, SparseArray<StringInfo>> stringInfos = new HashMap<>();

    /**
     * 效果同R.string.XXX
     *
     * @param res          resources for the default language
     * @param languageCode - Education defines this :)
     * @param resId        see R.string
     */
    public static String getString(Resources res, String languageCode, int resId) {
        String result = IndividuationManager.lookupOverride(res, languageCode, resId);
        // Example: an override "Class" for resId X returns "Class"; a missing or empty override
        // returns res.getString(X).
        return TextUtils.isEmpty(result) ? res.getString(resId) : result;
    }

    /**
     * Works like R.string.xxx.format(...)
     *
     * @param res          resources for the default language
     * @param languageCode - Education defines this :)
     * @param resId        see R.string
     */
    public static String getFormattedString(Resources res, String languageCode, int resId, Object... format) {
        String raw = IndividuationManager.lookupOverride(res, languageCode, resId);
        if (TextUtils.isEmpty(raw)) {
            // The fallback formats through Resources; an override is formatted with String.format,
            // which uses the default locale.
            return res.getString(resId, format);
        }
        return String.format(raw, format);
    }

    /**
     * Works like getText(R.string.xxx)
     *
     * @param res          resources for the default language
     * @param languageCode - Education defines this :)
     * @param resId        see R.string
     */
    public static CharSequence getCharSequence(Resources res, String languageCode, int resId) {
        String result = IndividuationManager.lookupOverride(res, languageCode, resId);
        // res.getText keeps any styling spans from the resource, while an override comes back as a
        // plain String.
        return TextUtils.isEmpty(result) ? res.getText(resId) : result;
    }

    private static String lookupOverride(Resources res, String languageCode, int resId) {
        // Any other language code, null included, skips the table and returns null, so callers use
        // the normal resource.
        if (EnterpriseInfo.LanguageType.education.name().equals(languageCode)) {
            SparseArray<StringInfo> languageArray = stringInfos.get(languageCode);
            if (languageArray != null) {
                StringInfo info = languageArray.get(resId);
                if (info != null) {
                    // The current locale is turned into a code by SettingProvider.localeToString,
                    // and that code chooses the translation.
                    return info.getTranslation(SettingProvider.localeToString(AppDataCache.getLocale()));
                }
            }
        }
        return null;
    }


    /**
     * One overridable string: translations is keyed by language code, and defaultText holds the
     * text given to the constructor.
     */
    public static class StringInfo {
        public HashMap<String, String> translations;
        public String defaultText;

        public StringInfo(String defaultEn) {
            defaultText = defaultEn;
            translations = new HashMap<>();
        }

        public void putTranslation(String languageCode, String text) {
            translations.put(languageCode, text);
        }

        public String getTranslation(String languageCode) {
            String result = null;
            // Example: a request for "en" with a non-empty "en" entry returns it; a missing or
            // empty "en" falls back to the zh-CN entry. A request for "zh-CN" reads that entry
            // directly, and if it is null the caller uses the resource.
            if (!IndividuationManager.simplifiedChineseCode.equals(languageCode)) {
                result = translations.get(languageCode);
            }
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            return translations.get(simplifiedChineseCode);
        }
    }
}
