package com.cybezo.service.security.lock.patternlock;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One cell of the 3x3 pattern grid. The grid view creates nine of them, tells each its index and
 * the grid's size, and asks them to draw themselves; a subclass decides the look.
 */
public abstract class Pattern {
    /**
     * Cells per row and per column.
     */
    public static final int GRID = 3;

    /**
     * The view that owns the cells; a cell asks it to redraw while it animates.
     */
    public interface PatternInterface {
        void invalidate();
    }

    private float centerX;
    private float centerY;
    private int index;
    private int normalColor;
    private int highlightColor;

    /**
     * Places the cell: width and height are the grid's size, index runs row by row from 0 at the
     * top left to 8 at the bottom right.
     */
    public void onCreate(Context context, int width, int height, PatternInterface patternInterface, int index) {
        this.index = index;
        float cellWidth = width / (float) GRID;
        float cellHeight = height / (float) GRID;
        centerX = (index % GRID) * cellWidth + cellWidth / 2f;
        centerY = (index / GRID) * cellHeight + cellHeight / 2f;
    }

    /**
     * The input was cleared; the cell goes back to its first state.
     */
    public void onReset(PatternInterface patternInterface) {
    }

    /**
     * active: the cell is part of the current pattern. colored: the pattern is shown as a result
     * (for example a wrong one) in the highlight colour rather than the normal one.
     */
    public abstract void onDraw(Canvas canvas, boolean active, boolean colored);

    /**
     * Distance from the centre within which a touch selects the cell.
     */
    public abstract float getRadius();

    public abstract void setRadius(float radius);

    public abstract void clearState();

    public abstract int getType();

    /**
     * True when the point lies within the cell's touch radius.
     */
    public boolean contains(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float radius = getRadius();
        return dx * dx + dy * dy <= radius * radius;
    }

    public void setColors(int normalColor, int highlightColor) {
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
    }

    public int getIndex() {
        return index;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }
}
