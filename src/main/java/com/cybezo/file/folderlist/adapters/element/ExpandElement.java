package com.cybezo.file.folderlist.adapters.element;

import android.view.Gravity;

import java.io.Serializable;

/**
 * The row at the end of a shortened list that expands it to all count entries, or collapses it
 * again. Shown by ExpandElementDelegate.
 */
public class ExpandElement implements Serializable {
    /**
     * Whether the list is shown in full (the row then offers to collapse it).
     */
    public boolean expand;
    /**
     * The number of entries of the whole list.
     */
    public int count;

    private int textColor = -1;
    private int gravity = Gravity.CENTER;
    private int backgroundRes;

    public ExpandElement(boolean expand, int count) {
        this.expand = expand;
        this.count = count;
    }

    /**
     * The color of the row's text; -1 keeps the layout's color.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Where the text and arrow sit in the row (Gravity flags); centered by default.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * A drawable resource for the row's background; 0 for none.
     */
    public void setBackground(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getBackground() {
        return backgroundRes;
    }
}
