/*
 * Shows a message as a strip across the top of the nearest FrameLayout holding a given view, and
 * removes it after SHOW_MILLIS; without such a FrameLayout the message goes to MessageToast.
 * showMessage does all its view work on the main thread, reposting itself from other threads
 * through one shared main-looper handler. The strip is tagged with the class object so that a
 * later call can find and replace it. findFrame walks up the view tree to pick the holder.
 */
package com.cybezo.base.common;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.base.dialog.toast.MessageToast;

/**
 * Short status messages ("set as frequently used") shown as a strip along the top of a page's
 * content for a moment. A page without a FrameLayout to hold the strip gets a toast instead.
 */
public class StatusController {
    static final long SHOW_MILLIS = 2000;
    static final int STRIP_BG = 0xE6333333;
    static final int STRIP_TEXT = 0xFFFFFFFF;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread made the
     * call.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private StatusController() {
    }

    /**
     * Shows message over contentView (or the nearest FrameLayout holding it); a message still
     * shown there is replaced.
     */
    public static void showMessage(final View contentView, final String message) {
        if (contentView == null) {
            return;
        }
        // Views may only be touched on the main thread, so the call is posted to the handler and
        // run again there with the same arguments.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(contentView, message);
                }
            });
            return;
        }
        final FrameLayout holder = findFrame(contentView);
        if (holder == null) {
            MessageToast.showText(contentView.getContext(), message);
            return;
        }
        // Only one strip is kept per holder: a strip from an earlier call is removed before the
        // new one is added. That strip's pending removal still fires later, but it targets the old
        // view instance, not the new strip.
        View old = holder.findViewWithTag(StatusController.class);
        if (old != null) {
            holder.removeView(old);
        }
        float density = contentView.getResources().getDisplayMetrics().density;
        final TextView strip = new TextView(contentView.getContext());
        strip.setTag(StatusController.class);
        strip.setText(message);
        strip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        strip.setTextColor(STRIP_TEXT);
        strip.setBackgroundColor(STRIP_BG);
        strip.setGravity(Gravity.CENTER);
        int padding = (int) (10 * density);
        strip.setPadding(padding, padding, padding, padding);
        holder.addView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The delayed removal holds this strip object, so each message gets its own full
        // SHOW_MILLIS, counted from its own call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.removeView(strip);
            }
        }, SHOW_MILLIS);
    }

    /**
     * Returns the view itself when it is a FrameLayout, otherwise the closest FrameLayout
     * ancestor. The loop ends at the first parent that is not a View, which is the view root, and
     * then returns null.
     */
    private static FrameLayout findFrame(View view) {
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent instanceof FrameLayout) {
                return (FrameLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
