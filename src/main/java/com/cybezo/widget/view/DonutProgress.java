/*
 * Draws a full ring in the unfinished colour, then lays an arc over it in the finished colour. The
 * arc starts at -90 degrees, which is twelve o'clock, and sweeps progress/max of a full turn.
 * setMax and setProgress clamp their input and redraw.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class DonutProgress extends View {
    static final int DEFAULT_FINISHED_COLOR = 0xFF1E88E5;
    static final int DEFAULT_UNFINISHED_COLOR = 0xFFE5E5E5;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress = 0;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(stroke);
        // Round caps go on the finished arc only, so its ends look rounded against the plain ring.
        finishedPaint.setStrokeCap(Paint.Cap.ROUND);
        finishedPaint.setColor(DEFAULT_FINISHED_COLOR);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(stroke);
        unfinishedPaint.setColor(DEFAULT_UNFINISHED_COLOR);
    }

    public int getMax() {
        return max;
    }

    /**
     * The progress of a full ring; at least 1.
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Kept between 0 and max.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the whole ring
        // inside the padding. For example, a 6px stroke is inset by 3px.
        float inset = finishedPaint.getStrokeWidth() / 2f;
        ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(ring, unfinishedPaint);
        // For example, a progress of 25 out of 100 sweeps 90 degrees, from twelve to three
        // o'clock. The 360f keeps the division in floating point.
        canvas.drawArc(ring, -90, 360f * progress / max, false, finishedPaint);
    }
}
