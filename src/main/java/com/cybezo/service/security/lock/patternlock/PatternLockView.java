package com.cybezo.service.security.lock.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.service.security.lock.LockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid on which a lock pattern is drawn. Each cell the finger passes joins the pattern
 * once; lifting the finger hands the pattern over as the cell indices in order, e.g. "0125".
 */
public class PatternLockView extends View implements Pattern.PatternInterface {

    public interface OnPatternListener {
        void onPatternComplete(String pattern);
    }

    private static final int NORMAL_COLOR = Color.parseColor("#2d8cf0");
    private static final int ERROR_COLOR = Color.parseColor("#f25643");

    private final List<Pattern> cells = new ArrayList<>();
    private final List<Pattern> selected = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    private boolean drawing;
    private boolean showingResult;
    private boolean inputEnabled = true;
    private OnPatternListener patternListener;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(LockUtils.dpToPx(context, 2f));
    }

    public void setOnPatternListener(OnPatternListener patternListener) {
        this.patternListener = patternListener;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /**
     * Keeps the last pattern on screen in the error colour until reset.
     */
    public void showError() {
        showingResult = true;
        invalidate();
    }

    /**
     * Clears the pattern so a new one can be drawn.
     */
    public void reset() {
        for (Pattern cell : cells) {
            cell.onReset(this);
        }
        selected.clear();
        drawing = false;
        showingResult = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a square as large as the narrower side allows
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cells.clear();
        selected.clear();
        for (int i = 0; i < Pattern.GRID * Pattern.GRID; i++) {
            Pattern cell = new PointPattern();
            cell.onCreate(getContext(), w, h, this, i);
            cell.setColors(NORMAL_COLOR, ERROR_COLOR);
            cells.add(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(showingResult ? ERROR_COLOR : NORMAL_COLOR);
        for (int i = 1; i < selected.size(); i++) {
            Pattern from = selected.get(i - 1);
            Pattern to = selected.get(i);
            canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            Pattern last = selected.get(selected.size() - 1);
            canvas.drawLine(last.getCenterX(), last.getCenterY(), touchX, touchY, linePaint);
        }
        for (Pattern cell : cells) {
            cell.onDraw(canvas, selected.contains(cell), showingResult);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                drawing = true;
                select(touchX, touchY);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                select(touchX, touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                if (!selected.isEmpty() && patternListener != null) {
                    StringBuilder pattern = new StringBuilder();
                    for (Pattern cell : selected) {
                        pattern.append(cell.getIndex());
                    }
                    patternListener.onPatternComplete(pattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        return true;
    }

    private void select(float x, float y) {
        for (Pattern cell : cells) {
            if (!selected.contains(cell) && cell.contains(x, y)) {
                selected.add(cell);
                invalidate();
                return;
            }
        }
    }
}
