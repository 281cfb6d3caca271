package com.cybezo.difflist.stickyheader.exposed;

/**
 * Marks a list item as a section header: in a list laid out by StickyLayoutManager, the header of
 * the section at the top stays pinned there while its section scrolls under it.
 */
public interface StickyHeader {
}
