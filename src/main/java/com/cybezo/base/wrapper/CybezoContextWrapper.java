package com.cybezo.base.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.cybezo.model.AppDataCache;

import java.util.Locale;

/**
 * Wraps a page's base context so its resources use the language chosen in the app's settings.
 */
public class CybezoContextWrapper extends ContextWrapper {

    public CybezoContextWrapper(Context base) {
        super(base);
    }

    /**
     * With no language chosen (AppDataCache has no locale) the system language is kept and the
     * context is only wrapped.
     */
    public static CybezoContextWrapper wrap(Context context) {
        Locale locale = AppDataCache.getLocale();
        if (locale == null) {
            return new CybezoContextWrapper(context);
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
        return new CybezoContextWrapper(context.createConfigurationContext(configuration));
    }
}
