/*
 * Lays the letters out in equal cells from the top padding down, and turns a touch's y position
 * back into a cell index. Drawing and hit testing both use cellHeight(), so they stay in step.
 * setLetters copies the list and clears the touched state. onTouchEvent keeps the index under the
 * finger in touchedIndex, redraws, and calls the listener only when that index changes. Lifting or
 * cancelling the touch clears it again.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index along the side of a name list: the letters stacked top to bottom; touching or
 * sliding over one reports it, so the list can jump to the names under that letter.
 */
public class AssortView extends View {
    static final int TEXT_COLOR = 0xFF666666;
    /**
     * A translucent dark wash that covers the whole view while a finger is down.
     */
    static final int TOUCHED_BG = 0x22000000;

    /**
     * The letter under the finger changed.
     */
    public interface OnTouchAssortListener {
        void onTouchAssortChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private OnTouchAssortListener listener;
    /**
     * -1 means no finger is down; any other value is the index into letters of the last letter
     * reported.
     */
    private int touchedIndex = -1;

    public AssortView(Context context) {
        this(context, null);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(TEXT_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the letters follow the user's font-size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(List<String> letters) {
        this.letters.clear();
        if (letters != null) {
            this.letters.addAll(letters);
        }
        // Reset here so an old index cannot point past the end of a shorter new list.
        touchedIndex = -1;
        invalidate();
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touchedIndex >= 0) {
            canvas.drawColor(TOUCHED_BG);
        }
        if (letters.isEmpty()) {
            return;
        }
        float cellHeight = cellHeight();
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The ascent is negative, so this centres the glyph box in the cell. For example, a cell
        // of 28 with ascent -20 and descent 5 puts the baseline 21.5 into the cell.
        float baselineOffset = (cellHeight - metrics.ascent - metrics.descent) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i), x, getPaddingTop() + i * cellHeight + baselineOffset, paint);
        }
    }

    private float cellHeight() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxCell = paint.getTextSize() * 1.6f;
        // A cell is never taller than 1.6 times the text size, so a short list stays packed at the
        // top. Math.max(1, …) keeps the division defined for an empty list.
        return Math.min(maxCell, available / Math.max(1, letters.size()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For example, with a top padding of 0 and cells of 38.5, y = 100 falls in cell 2.
                // A finger above the view or below the last cell is clamped to the first or last
                // letter.
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight());
                index = Math.max(0, Math.min(letters.size() - 1, index));
                // Because of this check, the listener hears once per cell crossed, not once per
                // move event.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchAssortChanged(letters.get(index));
                    }
                }
                // Returning true for ACTION_DOWN is what keeps the later move and up events coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
