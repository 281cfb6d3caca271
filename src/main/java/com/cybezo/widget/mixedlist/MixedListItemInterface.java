package com.cybezo.widget.mixedlist;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One section of a MixedRecyclerView: a run of rows with their own view types. The list numbers
 * the section's view types itself, so a section counts its types from 0.
 */
public interface MixedListItemInterface {

    /**
     * The number of rows the section shows now.
     */
    int getItemCount();

    Object getItem(int position);

    /**
     * The view type of the row at position, from 0 to getViewTypeCount() - 1.
     */
    int getItemViewType(int position);

    int getViewTypeCount();

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    /**
     * The list the section is shown in, to report changes to; null when it leaves the list.
     */
    void setMixedList(MixedListInterface mixedList);

    /**
     * Asked by the list to show its rows anew (sections that load no data).
     */
    default void refresh() {
    }
}
