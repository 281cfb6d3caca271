package com.cybezo.model.bookmark;

/**
 * Kinds of frequently used (bookmarked) targets. The name is the prefix of the typed id sent to
 * the server ("folder_12") and is kept in BookMarkItem.item_type.
 */
public enum BookMarkType {
    own,
    collab,
    department,
    enterprise,
    user,
    folder,
    file
}
