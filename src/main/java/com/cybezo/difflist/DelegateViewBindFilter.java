package com.cybezo.difflist;

import android.support.v7.widget.RecyclerView;

/**
 * Runs after a delegate has bound a row, to adjust the row from outside the delegate.
 *
 * @param <T> the delegate's item type
 */
public interface DelegateViewBindFilter<T> {
    void onBindView(T item, int position, RecyclerView.ViewHolder holder);
}
