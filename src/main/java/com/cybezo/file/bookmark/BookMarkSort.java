package com.cybezo.file.bookmark;

import com.cybezo.model.bookmark.BookMarkItem;

import java.util.Comparator;

/**
 * Order of the common-use list: pinned bookmarks first, the most recently pinned on top; then the
 * others, the most recently added on top.
 */
public class BookMarkSort implements Comparator<BookMarkItem> {

    @Override
    public int compare(BookMarkItem a, BookMarkItem b) {
        if (a.isTop() != b.isTop()) {
            return a.isTop() ? -1 : 1;
        }
        if (a.isTop() && a.getTop() != b.getTop()) {
            return a.getTop() > b.getTop() ? -1 : 1;
        }
        return Long.compare(b.getCreated_at(), a.getCreated_at());
    }
}
