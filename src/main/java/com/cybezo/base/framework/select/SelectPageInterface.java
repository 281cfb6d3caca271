package com.cybezo.base.framework.select;

import java.io.Serializable;

/**
 * A page that shows items one can select, where the selection belongs to its host
 * (SelectManageInterface, found through SelectManager's page helpers). By default every method
 * asks the host's SelectManager; a page overrides what it decides itself.
 *
 * @param <T> the type of the items
 */
public interface SelectPageInterface<T extends Serializable> {

    default boolean isSelected(T item) {
        return SelectManager.isSelected(this, item);
    }

    default void setSelected(T item, boolean selected) {
        SelectManager.setSelected(this, item, selected);
    }

    /**
     * Whether item may be selected now: it is selected already, or the selection is not full.
     */
    default boolean canSelect(T item) {
        return SelectManager.canSelect(this, item);
    }

    /**
     * Whether item is selected for good and may not be unselected.
     */
    default boolean isLocked(T item) {
        return SelectManager.checkLocked(this, item);
    }

    default int getSelectedCount() {
        return SelectManager.getSelectedCount(this);
    }

    default int getMaxSelectCount() {
        return SelectManager.getMaxCount(this);
    }
}
