package com.cybezo.service.file;

/**
 * Tabs of a folder's detail page; the name is what a caller passes to open the page on that tab.
 */
public enum FolderTag {
    /**
     * the folder's activity feed
     */
    feed,
    /**
     * the folder's collaborators
     */
    collab,
}
