/*
 * Shows one-time hint bubbles as PopupWindows: one centered over a view and one dropped below an
 * anchor. Each public method first checks its arguments and that the view is attached to a window.
 * It then calls takeFirstTime, which reads the hint's key in the private user_guide preferences
 * and writes it as shown. So each key yields at most one bubble for as long as that preference
 * holds. createBubble builds the rounded text bubble, which closes itself when tapped.
 */
package com.cybezo.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.base.R;

/**
 * First-run hints: each is shown once per installation, as a bubble that closes when tapped.
 */
public class UserGuide {
    static final String PREFS = "user_guide";
    static final String KEY_HOME = "home";
    static final String KEY_INVITE = "invite";
    static final int BUBBLE_COLOR = 0xE61E88E5;

    private UserGuide() {
    }

    /**
     * The hint of the files home page, over the middle of view.
     */
    public static void show(Context context, View view) {
        // A popup needs the window token of an attached view. That check comes before
        // takeFirstTime, and the || chain stops at the first true test, so a call on a detached
        // view does not use up the hint.
        if (context == null || view == null || view.getWindowToken() == null || !takeFirstTime(context, KEY_HOME)) {
            return;
        }
        PopupWindow popup = createBubble(context, context.getString(R.string.guide_home));
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The hint that colleagues can be invited, under anchor (the invite button).
     */
    public static void showInviteGuide(Context context, View anchor) {
        if (context == null || anchor == null || anchor.getWindowToken() == null || !takeFirstTime(context, KEY_INVITE)) {
            return;
        }
        PopupWindow popup = createBubble(context, context.getString(R.string.guide_invite));
        popup.showAsDropDown(anchor);
    }

    /**
     * Whether the hint key was never shown; it counts as shown from now on.
     */
    private static boolean takeFirstTime(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The default of false makes a key that was never written count as not yet shown.
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        // The flag is written here, before the caller shows the bubble. apply saves to disk in the
        // background, but the in-memory value changes at once, so an immediate second call already
        // sees true.
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }

    private static PopupWindow createBubble(Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView bubble = new TextView(context);
        bubble.setText(text);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bubble.setTextColor(0xFFFFFFFF);
        // 12 dp of padding and, below, a 6 dp corner radius, both scaled by density; at density
        // 2.0 they are 24 px and 12 px.
        int padding = (int) (12 * density);
        bubble.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BUBBLE_COLOR);
        background.setCornerRadius(6 * density);
        bubble.setBackground(background);
        // The last argument, false, makes the popup non-focusable, so it does not take key events
        // away from the page beneath.
        final PopupWindow popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bubble itself is the way it closes.
                popup.dismiss();
            }
        });
        return popup;
    }
}
