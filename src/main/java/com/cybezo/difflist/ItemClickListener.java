package com.cybezo.difflist;

import android.view.View;

/**
 * Click on a row of a delegated list.
 *
 * @param <T> the row's item type
 */
public interface ItemClickListener<T> {
    /**
     * @param view     the clicked view
     * @param item     the row's item
     * @param position the row's adapter position
     */
    void onItemClick(View view, T item, int position);
}
