package com.cybezo.base.framework.select;

/**
 * A host (usually the activity) that owns the selection its pages (SelectPageInterface) share.
 */
public interface SelectManageInterface {
    /**
     * The selection of this host, or null when the host selects nothing.
     */
    SelectManager getSelectManager();
}
