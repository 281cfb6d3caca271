package com.cybezo.model.bookmark;

/**
 * Something that can be bookmarked as frequently used: a space, a department, an item, an
 * external enterprise or a user.
 */
public interface IBookMarkBean {
    long getItemId();

    BookMarkType getBookMarkType();

    void setMarked(boolean marked);
}
