/*
 * Publishes three launcher shortcuts for devices at API 25 or newer, which is why every method
 * carries @RequiresApi and callers must check the version first. publishShortcuts gets the
 * ShortcutManager, asks each private builder for one ShortcutInfo and installs the three as the
 * dynamic set. Each builder makes an explicit intent aimed at RouterActivity whose action is one
 * of the public constants, then attaches a short label, a long label and an icon.
 */
package com.cybezo.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.cybezo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：api25 支持了ShortcutManager，用户长按桌面图标快捷入口
 */

public class ShortcutHelper {
    /**
     * The actions of the shortcut intents, by which RouterActivity tells the three apart. The
     * shortcut IDs passed to the builders are separate string literals.
     */
    public static final String OFFLINE_SHORTCUT_ID = "com.cybezo.nbox.shortcut.offline";
    public static final String RECENT_USE_SHORTCUT_ID = "com.cybezo.nbox.shortcut.recent_use";
    public static final String COMMON_USE_SHORTCUT_ID = "com.cybezo.nbox.shortcut.common_use";

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public static void publishShortcuts(Context context) {
        // getSystemService can return null here, and in that case nothing is published and no
        // error is raised.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            shortcuts.add(buildOfflineShortcut(context));
            shortcuts.add(buildRecentUseShortcut(context));
            shortcuts.add(buildCommonUseShortcut(context));
            // setDynamicShortcuts replaces the whole dynamic set, so calling this method again
            // swaps the three shortcuts rather than adding copies.
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo buildOfflineShortcut(Context context) {
        // Shortcut intents must carry an action, or the builder rejects them. All three shortcuts
        // launch RouterActivity; the action says which page it opens.
        Intent intent = new Intent(OFFLINE_SHORTCUT_ID);
        intent.setClass(context, RouterActivity.class);
        // The labels are resolved from string resources when the shortcut is built, so they are in
        // the locale active at publish time and change only when publishShortcuts runs again.
        return new ShortcutInfo.Builder(context, "shortcut_offline").setShortLabel(context.getString(R.string.menu_downloaded_files)).setLongLabel(context.getString(R.string.see_offline_files)).setIcon(Icon.createWithResource(context, R.drawable.vector_corner_download)).setIntent(intent).build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo buildRecentUseShortcut(Context context) {
        Intent intent = new Intent(RECENT_USE_SHORTCUT_ID);
        intent.setClass(context, RouterActivity.class);
        // This shortcut reuses the same download icon as the offline one; only its ID, action and
        // labels differ.
        return new ShortcutInfo.Builder(context, "shortcut_recent_use").setShortLabel(context.getString(R.string.recent_use)).setLongLabel(context.getString(R.string.see_recent_use_files)).setIcon(Icon.createWithResource(context, R.drawable.vector_corner_download)).setIntent(intent).build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo buildCommonUseShortcut(Context context) {
        Intent intent = new Intent(COMMON_USE_SHORTCUT_ID);
        intent.setClass(context, RouterActivity.class);
        // Unlike the other two, this shortcut takes its short label from the active_file string
        // and uses the general preview icon.
        return new ShortcutInfo.Builder(context, "shortcut_common_use").setShortLabel(context.getString(R.string.active_file)).setLongLabel(context.getString(R.string.see_common_use_files)).setIcon(Icon.createWithResource(context, R.drawable.vector_preview_general)).setIntent(intent).build();
    }
}
