package com.cybezo.difflist;

import android.support.v7.widget.RecyclerView;

/**
 * Runs once for each holder a delegate creates, before it is first bound.
 */
public interface DelegateViewInflateFilter {
    void onViewCreate(RecyclerView.ViewHolder holder);
}
