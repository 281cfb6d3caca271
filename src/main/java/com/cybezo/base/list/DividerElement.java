package com.cybezo.base.list;

import com.cybezo.difflist.ListDividerItemDecoration;

import java.io.Serializable;

/**
 * A gap between sections of a list: a band of space, optionally followed by a thin line.
 */
public class DividerElement implements Serializable, ListDividerItemDecoration.PreviousDividerInterface {
    private static final long serialVersionUID = 1L;

    /**
     * Height of the gap in pixels; null keeps the layout's height.
     */
    public Integer height;
    /**
     * Color of the gap; 0 keeps the layout's.
     */
    public int bgColor;
    /**
     * Color of the line; 0 keeps the layout's.
     */
    public int lineColor;
    public boolean lineVisible;

    /**
     * The default gap with its line.
     */
    public DividerElement() {
        this(true);
    }

    public DividerElement(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public DividerElement(int height, boolean lineVisible) {
        this(height, 0, 0, lineVisible);
    }

    public DividerElement(int height, int bgColor, int lineColor) {
        this(height, bgColor, lineColor, true);
    }

    public DividerElement(int height, int bgColor, int lineColor, boolean lineVisible) {
        this.height = height;
        this.bgColor = bgColor;
        this.lineColor = lineColor;
        this.lineVisible = lineVisible;
    }

    /**
     * The band separates the row above it, as its row does once laid out.
     */
    @Override
    public boolean isPreviousDivider() {
        return true;
    }
}
