/*
 * Sets the count on the app icon's launcher badge. The static setBadgeCount resolves the default
 * activity for the home intent and, from its package name, picks a launcher-specific subclass: the
 * MIUI home package gets XiaomiHomeBadger and the Samsung launcher package gets SamsungHomeBadger.
 * Any other launcher gets no badger, so the call does nothing. Subclasses get the context through
 * the protected constructor and use the helper methods for this app's package and launcher
 * activity names.
 */
package com.cybezo.service.shortcuts.badger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.cybezo.service.shortcuts.badger.impl.SamsungHomeBadger;
import com.cybezo.service.shortcuts.badger.impl.XiaomiHomeBadger;

public abstract class ShortcutBadger {

    /**
     * Being private, the no-argument constructor cannot be used by subclasses, so each one must
     * pass a Context to the constructor below.
     */
    private ShortcutBadger() {

    }

    protected ShortcutBadger(Context context) {
        this.context = context;
    }

    private static final String ANDROID_LAUNCHER = "com.android.launcher";
    private static final String ANDDOES_LAUNCHER = "com.anddoes.launcher";
    private static final String ADW_LAUNCHER = "org.adw.launcher";
    private static final String ADWFREAK_LAUNCHER = "org.adwfreak.launcher";
    private static final String TESLA_LAUNCHER = "com.teslacoilsw.launcher";
    private static final String MIUI_HOME = "com.miui.home";
    private static final String HTC_HOME = "com.htc.launcher";
    private static final String LG_HOME = "com.lge.launcher2";
    private static final String SAMSUNG_HOME = "com.sec.android.app.launcher";
    private static final String SONY_HOME = "com.sonyericsson.home";
    /**
     * Set once by the constructor and used by every helper method and subclass write.
     */
    protected Context context;

    /**
     * Each launcher-specific subclass implements the actual write. It is reached only through the
     * static dispatcher below.
     */
    protected abstract void setBadgeCount(int count);

    // 根据当前默认桌面选择对应的角标实现，不支持的桌面不做处理
    public static void setBadgeCount(Context context, int count) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = resolveInfo.activityInfo.packageName;
        ShortcutBadger badger = null;
        if (MIUI_HOME.equals(packageName)) {
            badger = new XiaomiHomeBadger(context);
        } else if (SAMSUNG_HOME.equals(packageName)) {
            badger = new SamsungHomeBadger(context);
        }
        if (badger != null) {
            badger.setBadgeCount(count);
        }
    }

    /**
     * Clearing the badge is the same dispatch with a count of zero.
     */
    public static void resetBadge(Context context) {
        setBadgeCount(context, 0);
    }

    /**
     * Takes the component of this app's launch intent and returns its short class name, for
     * example ".ui.Main" for class com.example.ui.Main in package com.example.
     */
    protected String getLauncherShortClassName() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getShortClassName();
    }

    /**
     * Same lookup as above, but it returns the fully qualified class name of the launch activity.
     */
    protected String getLauncherClassName() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
    }

    protected String getPackageName() {
        return context.getPackageName();
    }
}
