package com.cybezo.decoder.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen measures for the decoder pages.
 */
public class UIHelper {

    private UIHelper() {
    }

    /**
     * The display metrics of the context's resources, so they follow the current orientation.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Converts dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)));
    }
}
