package com.cybezo.file.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A plain action row of a list: an icon and a title (such as "@all" or "add members"), shown by
 * CommonElementDelegate.
 */
public class CommonElement implements Serializable {
    public String title;
    public int iconRes;
    /**
     * Whether a divider is drawn under the row.
     */
    public boolean showDivider;
    /**
     * Whether the row ends with an arrow that says it opens something.
     */
    public boolean showArrow;
    /**
     * Whether the row stands checked, e.g. a "select all" row while every entry below it is selected.
     */
    public boolean isChecked;

    public CommonElement(String title, int iconRes, boolean showDivider, boolean showArrow) {
        this.title = title;
        this.iconRes = iconRes;
        this.showDivider = showDivider;
        this.showArrow = showArrow;
    }
}
