package com.cybezo.difflist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.display.SimpleDisplayList;
import com.cybezo.difflist.stickyheader.exposed.StickyHeaderHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter over a list of items whose rows are made by delegates: each item is shown
 * by the first added delegate whose isForViewType accepts it, and the view type of a row is the
 * index of that delegate. As a StickyHeaderHandler it hands a StickyLayoutManager its items.
 *
 * @param <T> the item type of the list
 */
public class ListDelegationAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {
    protected final List<AdapterDelegate> delegates = new ArrayList<>();
    protected List<T> items = new SimpleDisplayList<>();

    public ListDelegationAdapter() {
    }

    public void addDelegate(AdapterDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public List<AdapterDelegate> getDelegates() {
        return delegates;
    }

    /**
     * Shows items (the list itself is kept, e.g. a BaseDisplayList; null shows nothing) and
     * redraws the whole list.
     */
    public void setItems(List<T> items) {
        this.items = items != null ? items : new SimpleDisplayList<T>();
        notifyDataSetChanged();
    }

    /**
     * The shown list itself: changes to it take effect with the next notify.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Appends items and shows them.
     */
    public void addItems(Collection<? extends T> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        int start = items.size();
        try {
            items.addAll(newItems);
        } catch (UnsupportedOperationException fixedSize) {
            // a list given to setItems that cannot grow is replaced by a copy
            List<T> copy = new ArrayList<>(items);
            copy.addAll(newItems);
            items = copy;
        }
        notifyItemRangeInserted(start, newItems.size());
    }

    /**
     * Replaces the first item equal to item with it and redraws that row; nothing happens when
     * no item is equal.
     */
    public void updateItem(T item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.set(index, item);
        notifyItemChanged(index);
    }

    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No delegate shows the item at position " + position + ": " + item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).dispatchCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        AdapterDelegate delegate = delegates.get(holder.getItemViewType());
        delegate.dispatchBindViewHolder(items.get(position), position, holder, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        if (viewType >= 0 && viewType < delegates.size()) {
            delegates.get(viewType).onViewRecycled(holder);
        }
    }

    /**
     * The holder carrying the content of a row made by this adapter (see
     * AdapterDelegate.unwrapHolder).
     */
    public RecyclerView.ViewHolder unwrapHolder(RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        if (viewType >= 0 && viewType < delegates.size()) {
            return delegates.get(viewType).unwrapHolder(holder);
        }
        return holder;
    }
}
