package com.cybezo.ext.utils;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

/**
 * Helpers for views: tinted images and larger touch areas.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Makes view react to touches up to the given pixels beyond each of its edges. The area is
     * handed to the parent, which dispatches touches, once the view has been laid out; the parent
     * can hold only one such area.
     */
    public static void postToParent(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= left;
                bounds.top -= top;
                bounds.right += right;
                bounds.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    /**
     * Shows the drawable tinted with the colors of the color resource, which may be a selector.
     */
    public static void setImageTintFromRes(ImageView image, int drawableRes, int colorRes) {
        setImageTint(image, drawableRes, AppCompatResources.getColorStateList(image.getContext(), colorRes));
    }

    /**
     * Shows the drawable tinted with tint. The drawable is mutated first, so other users of the
     * same resource keep their colors.
     */
    public static void setImageTint(ImageView image, int drawableRes, ColorStateList tint) {
        Drawable drawable = ContextCompat.getDrawable(image.getContext(), drawableRes);
        if (drawable == null) {
            image.setImageDrawable(null);
            return;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        image.setImageDrawable(wrapped);
    }
}
