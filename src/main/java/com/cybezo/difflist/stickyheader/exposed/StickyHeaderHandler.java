package com.cybezo.difflist.stickyheader.exposed;

import java.util.List;

/**
 * What StickyLayoutManager asks the adapter: the items it shows, in adapter order. The items that
 * are StickyHeaders start the sections.
 */
public interface StickyHeaderHandler {

    List<?> getItems();
}
