package com.cybezo.model;

import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.bookmark.IBookMarkForbiddenBean;

import java.io.Serializable;

/**
 * Another enterprise the user collaborates with (an external collaboration space).
 */
public class Enterprise implements IBookMarkBean, IBookMarkForbiddenBean, Serializable {
    private static final long serialVersionUID = -3157340458402151712L;
    public long id;
    public String name;
    /**
     * Number of folders shared with the user by this enterprise.
     */
    public int folder_count;
    /**
     * The name with the matched keywords marked, set in search results only.
     */
    public String hightlight_name;
    /**
     * Bookmarked as frequently used.
     */
    public boolean is_frequently_used;
    private boolean is_forbidden;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isMarked() {
        return is_frequently_used;
    }

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public BookMarkType getBookMarkType() {
        return BookMarkType.enterprise;
    }

    @Override
    public void setMarked(boolean marked) {
        is_frequently_used = marked;
    }

    @Override
    public boolean isForbidden() {
        return is_forbidden;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Enterprise && ((Enterprise) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
