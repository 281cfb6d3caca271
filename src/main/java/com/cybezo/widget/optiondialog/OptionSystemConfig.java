package com.cybezo.widget.optiondialog;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Facts about the device screen that decide how option dialogs and bottom bars are placed.
 */
public class OptionSystemConfig {
    /**
     * Long side / short side from which a screen counts as full screen (18:9 and taller; 16:9
     * is 1.78).
     */
    static final float FULL_SCREEN_RATIO = 1.97f;

    private final Context context;

    public OptionSystemConfig(Context context) {
        this.context = context;
    }

    /**
     * True for a tall "full screen" display whose real size (including system bars) is at least
     * 18:9, where the bottom of the screen is taken by the gesture area, so content placed at the
     * bottom needs to be lifted.
     */
    public boolean isFullScreen() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int longSide = Math.max(size.x, size.y);
        int shortSide = Math.min(size.x, size.y);
        if (shortSide <= 0) {
            return false;
        }
        return (float) longSide / shortSide >= FULL_SCREEN_RATIO;
    }
}
