/*
 * onMeasure sizes the view from its content: an 8dp dot when empty, 16dp high with text, and wider
 * when there is more than one character. onDraw fills whatever bounds it gets with a rounded
 * rectangle whose radius is half its height. A square therefore comes out a circle and a wider box
 * a pill. setContent asks for both a new measure and a redraw.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A red dot with a short white text in it (e.g. an unread count). Empty content draws a plain
 * dot; a longer text stretches the dot into a pill.
 */
public class DotView extends View {
    static final int DOT_COLOR = 0xFFF44336;
    static final int TEXT_COLOR = 0xFFFFFFFF;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final RectF pill = new RectF();
    private String content = "";

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(DOT_COLOR);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setContent(String content) {
        // Null is stored as empty, so measuring and drawing never see null.
        this.content = content == null ? "" : content;
        // A relayout is needed because the size depends on the content.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = TextUtils.isEmpty(content) ? (int) (8 * density) : (int) (16 * density);
        int width = height;
        if (content.length() > 1) {
            // A single character keeps the circle. Longer text gets its width plus 8dp, never
            // narrower than the height: at density 2, text measuring 24px gives 40px against a
            // height of 32.
            width = Math.max(height, (int) (textPaint.measureText(content) + 8 * density));
        }
        // resolveSize lets the parent's exact size or upper limit win over the wanted size.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        pill.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = pill.height() / 2f;
        canvas.drawRoundRect(pill, radius, radius, dotPaint);
        if (!TextUtils.isEmpty(content)) {
            textPaint.getTextBounds(content, 0, content.length(), textBounds);
            // exactCenterY is the offset of the glyph box's centre from the baseline, usually
            // negative. Subtracting it puts that centre on the pill's centre.
            canvas.drawText(content, pill.centerX(), pill.centerY() - textBounds.exactCenterY(), textPaint);
        }
    }
}
