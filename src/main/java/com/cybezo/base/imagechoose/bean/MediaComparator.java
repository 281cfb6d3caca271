package com.cybezo.base.imagechoose.bean;

import java.util.Comparator;

/**
 * Newest first (by modification time); items of the same second keep a stable order by path.
 */
public class MediaComparator implements Comparator<Item> {

    @Override
    public int compare(Item lhs, Item rhs) {
        if (lhs.getDateModified() != rhs.getDateModified()) {
            return lhs.getDateModified() > rhs.getDateModified() ? -1 : 1;
        }
        String l = lhs.getFilePath() == null ? "" : lhs.getFilePath();
        String r = rhs.getFilePath() == null ? "" : rhs.getFilePath();
        return l.compareTo(r);
    }
}
