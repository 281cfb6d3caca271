package com.cybezo.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of the screen the context shows on, in pixels.
 */
public class ScreenParams {
    private final DisplayMetrics metrics;

    public ScreenParams(Context context) {
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }
}
