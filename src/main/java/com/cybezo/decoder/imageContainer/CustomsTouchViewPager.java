/*
 * ViewPager whose interception of child touch events can be switched on or off. It treats an
 * IllegalArgumentException from the base touch handling as an unhandled event instead of letting
 * it propagate.
 */
package com.cybezo.decoder.imageContainer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomsTouchViewPager extends ViewPager{
    /**
     * False by default, so until setInterceptEnabled(true) is called the pager never takes touch
     * streams away from its children.
     */
    protected boolean interceptEnabled;

    public CustomsTouchViewPager(Context context) {
        super(context);
    }

    public CustomsTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptEnabled(boolean enabled){
        this.interceptEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = false;

        try {
            result = super.onTouchEvent(e);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        try {
            return interceptEnabled && super.onInterceptTouchEvent(e);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }

    }
}
