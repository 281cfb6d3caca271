package com.cybezo.file.folderselect;

/**
 * A folder page that can also serve as a page of the folder selector.
 */
public interface SelectFolderGetInterface {
    /**
     * Whether the page leaves out its search row (the selector searches differently).
     */
    boolean isSearchHidden();
}
