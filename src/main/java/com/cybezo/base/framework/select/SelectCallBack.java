package com.cybezo.base.framework.select;

import java.util.List;

/**
 * Told about the changes of a SelectManager's selection.
 */
public interface SelectCallBack {
    /**
     * The selection is about to get its first item (it was empty).
     */
    void onSelectStart();

    /**
     * The selection changed; selected is a copy of it, in the order the items were selected.
     */
    void onSelectChanged(List selected);
}
