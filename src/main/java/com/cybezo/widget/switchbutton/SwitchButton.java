/*
 * Draws an on/off switch on top of a CompoundButton that has no background or button drawable.
 * onDraw paints a rounded track whose color is blended between the off and on colors by
 * thumbPosition, then a circle placed along the track by the same value. setChecked keeps
 * thumbPosition in step with the checked state, either sliding it over ANIMATION_MILLIS or jumping
 * straight there. The two-argument setChecked turns off the slide for that one call only.
 * onMeasure asks for 44 by 26 dp plus padding.
 */
package com.cybezo.widget.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the right (on, in the
 * accent color) or to the left (off, grey). A tap toggles it; the checked-change listener hears
 * every change.
 */
public class SwitchButton extends CompoundButton {
    static final int ON_COLOR = 0xFF1E88E5;
    static final int OFF_COLOR = 0xFFDDDDDD;
    static final int THUMB_COLOR = 0xFFFFFFFF;
    static final long ANIMATION_MILLIS = 150;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Where the thumb is, from 0 (off) to 1 (on).
     */
    private float thumbPosition;
    /**
     * The running slide, kept so that a later state change can cancel it and start the next slide
     * from wherever the thumb is now.
     */
    private ValueAnimator animator;
    /**
     * Read by setChecked(boolean); only the two-argument setChecked sets it to false.
     */
    private boolean animateNext = true;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(THUMB_COLOR);
        setClickable(true);
        // With the background and button drawable removed, onDraw alone paints the switch.
        setBackground(null);
        setButtonDrawable(null);
        // Puts the thumb at the end that matches the initial state, so the first draw shows no
        // slide.
        thumbPosition = isChecked() ? 1f : 0f;
    }

    /**
     * Sets the state, sliding the thumb there when animate (else it jumps).
     */
    public void setChecked(boolean checked, boolean animate) {
        animateNext = animate;
        setChecked(checked);
        // Restored at once, so later plain setChecked calls animate again.
        animateNext = true;
    }

    @Override
    public void setChecked(boolean checked) {
        // Taken before super.setChecked, because afterwards isChecked already equals checked;
        // repeating the current state gives false, and the thumb snaps to target.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        float target = checked ? 1f : 0f;
        // Cancelling first lets a reversal start from the thumb's current spot, e.g. from 0.4 back
        // to 0.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Slides only for a real change while attached to a window; otherwise the thumb jumps.
        if (changed && animateNext && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(thumbPosition, target);
            animator.setDuration(ANIMATION_MILLIS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    thumbPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            thumbPosition = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // For example, density 2 with no padding asks for 88 by 52 px; resolveSize lets an exact
        // or smaller at-most spec win.
        int width = (int) (44 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (26 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // A corner radius of half the height gives fully round ends.
        float radius = track.height() / 2f;
        trackPaint.setColor(blend(OFF_COLOR, ON_COLOR, thumbPosition));
        // Set after setColor, so it overrides the blended alpha and a disabled switch shows a
        // faded track.
        trackPaint.setAlpha(isEnabled() ? 255 : 110);
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        float inset = 2 * getResources().getDisplayMetrics().density;
        float thumbRadius = radius - inset;
        // The thumb center runs from left+radius to right-radius; e.g. a track 88 wide and 52 high
        // (radius 26) travels 36, so at 0.5 the center is at left+44.
        float cx = track.left + radius + (track.width() - 2 * radius) * thumbPosition;
        canvas.drawCircle(cx, track.centerY(), thumbRadius, thumbPaint);
    }

    /**
     * Interpolates each ARGB channel linearly, so fraction 0 returns from and 1 returns to; e.g. a
     * channel going from 0 to 200 at 0.5 gives 100.
     */
    private static int blend(int from, int to, float fraction) {
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * fraction);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * fraction);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * fraction);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
