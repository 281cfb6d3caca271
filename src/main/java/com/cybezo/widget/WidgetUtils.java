package com.cybezo.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Hit testing helpers for touch handling across a view tree.
 */
public class WidgetUtils {

    private WidgetUtils() {
    }

    /**
     * The touch point of an event delivered to view, in screen coordinates.
     */
    public static PointF getRawPoint(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new PointF(location[0] + event.getX(), location[1] + event.getY());
    }

    /**
     * Whether the screen point (rawX, rawY) lies inside the visible bounds of view. A null or
     * detached view contains nothing.
     */
    public static boolean isPointInView(View view, float rawX, float rawY) {
        if (view == null || view.getWindowToken() == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        return rawX >= left && rawX < left + view.getWidth() && rawY >= top && rawY < top + view.getHeight();
    }

    /**
     * Every visible view of the tree under root that contains the point (x, y), given in root's
     * coordinates; groups come before their children, so the deepest hits are last. Empty when
     * the point is outside root.
     */
    public static ArrayList<View> findViewsUnder(ViewGroup root, float x, float y) {
        ArrayList<View> result = new ArrayList<>();
        if (root == null || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            return result;
        }
        result.add(root);
        collectViewsUnder(root, x, y, result);
        return result;
    }

    private static void collectViewsUnder(ViewGroup group, float x, float y, ArrayList<View> out) {
        Rect hitRect = new Rect();
        // x and y are in group's coordinates; children are laid out in its scrolled space.
        float localX = x + group.getScrollX();
        float localY = y + group.getScrollY();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.getHitRect(hitRect);
            if (hitRect.contains((int) localX, (int) localY)) {
                out.add(child);
                if (child instanceof ViewGroup) {
                    collectViewsUnder((ViewGroup) child, localX - child.getLeft() - child.getTranslationX(),
                            localY - child.getTop() - child.getTranslationY(), out);
                }
            }
        }
    }
}
