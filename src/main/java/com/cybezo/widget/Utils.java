package com.cybezo.widget;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion for the widgets.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Converts dp to whole pixels with the display density, rounding to the nearest pixel; any
     * positive size gives at least one pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        int result = Math.round(px);
        if (result == 0 && dp > 0) {
            return 1;
        }
        return result;
    }
}
