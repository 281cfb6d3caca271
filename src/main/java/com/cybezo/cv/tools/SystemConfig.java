package com.cybezo.cv.tools;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Sizes of the system bars of an activity's window, read from the platform's dimensions.
 */
public class SystemConfig {
    /**
     * The navigation bar is along the bottom edge.
     */
    public static final int NAVIGATION_BAR_BOTTOM = 1;
    /**
     * The navigation bar is along the right edge (landscape phones).
     */
    public static final int NAVIGATION_BAR_RIGHT = 2;
    /**
     * There is no navigation bar on screen.
     */
    public static final int NAVIGATION_BAR_NONE = 0;

    private final Activity activity;

    public SystemConfig(Activity activity) {
        this.activity = activity;
    }

    private int dimension(String name) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public int getStatusBarHeight() {
        return dimension("status_bar_height");
    }

    /**
     * The bar's thickness where it is: its height at the bottom, its width at the right.
     */
    public int getNavigationBarHeight() {
        return getNavigationBarPosition() == NAVIGATION_BAR_RIGHT ? dimension("navigation_bar_width")
                : dimension("navigation_bar_height");
    }

    /**
     * NAVIGATION_BAR_BOTTOM, NAVIGATION_BAR_RIGHT or NAVIGATION_BAR_NONE, from the difference
     * between the whole display and the part apps get.
     */
    public int getNavigationBarPosition() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        if (real.heightPixels > usable.heightPixels) {
            return NAVIGATION_BAR_BOTTOM;
        }
        if (real.widthPixels > usable.widthPixels) {
            boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            return landscape ? NAVIGATION_BAR_RIGHT : NAVIGATION_BAR_BOTTOM;
        }
        return NAVIGATION_BAR_NONE;
    }
}
