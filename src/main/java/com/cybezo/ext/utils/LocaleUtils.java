package com.cybezo.ext.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Locale facts that Locale itself leaves out.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The locale's script code, e.g. "Hant". A Chinese locale without a script gets the one its
     * region writes in: "Hant" for Taiwan, Hong Kong and Macao, "Hans" otherwise. Any other
     * locale without a script gives "".
     */
    public static String getScript(Locale locale) {
        if (locale == null) {
            return "";
        }
        String script = locale.getScript();
        if (!TextUtils.isEmpty(script)) {
            return script;
        }
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "Hant";
            }
            return "Hans";
        }
        return "";
    }
}
