/*
 * Extends ListDelegationAdapter with a Context and automatic redraws: every set, add or clear ends
 * with notifyDataSetChanged, so callers never refresh the list themselves.
 */
package com.cybezo.service.search;

import android.content.Context;

import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.service.search.Interface.ISearchableAdapter;

import java.util.List;

public class BaseSearchableAdapter<T> extends ListDelegationAdapter<T> implements ISearchableAdapter<T> {
    protected Context context;

    public BaseSearchableAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setItems(List<T> items) {
        super.setItems(items);
        notifyDataSetChanged();
    }

    @Override
    public void addItems(List<T> items) {
        // A null list is ignored and causes no refresh.
        if (items != null) {
            super.addItems(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Never null: setItems(null) leaves an empty list.
        return getItems().size();
    }

    public void clearItems() {
        super.setItems(null);
        notifyDataSetChanged();
    }
}
