package com.cybezo.base.list;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

/**
 * The search row at the top of a list: a search box showing hint, and optionally an icon beside
 * it (e.g. the sort button).
 */
public class SearchElement implements Serializable {
    private static final long serialVersionUID = 1L;

    public String hint;
    /**
     * The icon beside the search box; 0 for none.
     */
    @DrawableRes
    public int iconRes;

    public SearchElement(String hint) {
        this(hint, 0);
    }

    public SearchElement(String hint, @DrawableRes int iconRes) {
        this.hint = hint;
        this.iconRes = iconRes;
    }

    /**
     * Search rows are interchangeable: a list has at most one, so all are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SearchElement;
    }

    @Override
    public int hashCode() {
        return SearchElement.class.hashCode();
    }
}
