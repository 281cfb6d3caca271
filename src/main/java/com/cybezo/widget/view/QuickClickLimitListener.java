package com.cybezo.widget.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks coming faster than LIMIT_MILLIS after the last accepted one,
 * so a double tap does not start the same work twice.
 */
public abstract class QuickClickLimitListener implements View.OnClickListener {
    public static final long LIMIT_MILLIS = 500;
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < LIMIT_MILLIS) {
            return;
        }
        lastClickTime = now;
        onLimitedClick(v);
    }

    public abstract void onLimitedClick(View v);
}
