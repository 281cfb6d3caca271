package com.cybezo.base.list;

import com.cybezo.difflist.stickyheader.exposed.StickyHeader;

import java.io.Serializable;

/**
 * A section title row of a list, optionally with an action text and an arrow on the right (e.g.
 * "Filter ▾"). In a list laid out by StickyLayoutManager it is a sticky section header.
 */
public class TitleElement implements Serializable, StickyHeader {
    private static final long serialVersionUID = 1L;

    /**
     * Which way the arrow after the action text points; none shows no arrow.
     */
    public enum ArrowDirection {
        none, up, down
    }

    public String title;
    /**
     * Background color of the row; 0 keeps the default.
     */
    public int bgColor;
    /**
     * Color of the title; null keeps the default.
     */
    public Integer textColor;
    /**
     * Whether a line is drawn under the title.
     */
    public boolean dividerVisible;
    /**
     * Horizontal padding of the row in pixels; 0 or less keeps the default.
     */
    public int padding;
    public String actionText;
    /**
     * Color of the action text; 0 keeps the default.
     */
    public int actionTextColor;
    public ArrowDirection arrowDirection = ArrowDirection.none;

    public TitleElement(String title) {
        this(0, null, title, false, 0);
    }

    public TitleElement(int textColor, String title) {
        this(0, textColor, title, false, 0);
    }

    public TitleElement(int bgColor, Integer textColor, String title) {
        this(bgColor, textColor, title, false, 0);
    }

    public TitleElement(int bgColor, Integer textColor, String title, boolean dividerVisible, int padding) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.title = title;
        this.dividerVisible = dividerVisible;
        this.padding = padding;
    }

    /**
     * Titles with the same text are the same title (a grouped list starts a new group only when
     * the title text changes).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TitleElement that = (TitleElement) o;
        return title != null ? title.equals(that.title) : that.title == null;
    }

    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }
}
