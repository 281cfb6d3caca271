package com.cybezo.cv.tools;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings of the scanner pages.
 */
public final class SysUtils {

    private SysUtils() {
    }

    /**
     * Lets the page draw under a translucent status bar.
     */
    public static void setTranslucentStatus(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Lets the page draw under a translucent navigation bar.
     */
    public static void setTranslucentNavigation(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
