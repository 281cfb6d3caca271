package com.cybezo.difflist;

import android.view.View;

/**
 * A row's check box was checked or unchecked.
 *
 * @param <T> the row's item type
 */
public interface ItemCheckedChangeListener<T> {
    /**
     * @param view     the check box, or null when the change did not come from a view
     * @param item     the row's item
     * @param position the row's position
     * @param checked  the new state
     */
    void onItemCheckedChanged(View view, T item, int position, boolean checked);
}
