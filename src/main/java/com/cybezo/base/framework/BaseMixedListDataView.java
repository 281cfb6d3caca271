/*
 * Supplies one section of a mixed list by pairing each item with the first registered adapter
 * delegate that accepts it. That delegate's index in the delegates list is the item's view type,
 * and view-holder creation and binding are routed to that same delegate. Because types are list
 * positions, the delegates list must keep its order once view types have been handed out. Loading,
 * data, item, empty and state changes are reported to the attached mixed list, and each report is
 * dropped while none is attached.
 */
package com.cybezo.base.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.widget.mixedlist.MixedListDataLoadInterface;
import com.cybezo.widget.mixedlist.MixedListInterface;
import com.cybezo.widget.mixedlist.MixedListItemInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMixedListDataView implements MixedListDataLoadInterface, MixedListItemInterface {
    private MixedListInterface mixedList;

    protected final List<ListAdapterDelegate> delegates = new ArrayList<>();

    protected abstract void createDelegates(@NonNull List<ListAdapterDelegate> result);

    @Override
    public void release() {

    }

    @Override
    public final int getItemViewType(int position) {
        Object item = getItem(position);
        ListAdapterDelegate delegate = findDelegate(item);
        // The view type is the delegate's index, or -1 when the item is null or no delegate
        // accepts it; for example, with delegates [A, B] and an item that only B accepts, the
        // result is 1.
        return delegate != null ? delegates.indexOf(delegate) : -1;
    }

    @Override
    public final int getViewTypeCount() {
        // Valid view types therefore run from 0 to size - 1.
        return delegates.size();
    }

    private ListAdapterDelegate findDelegate(Object item) {
        if (item != null) {
            for (int i = 0; i < delegates.size(); i++) {
                ListAdapterDelegate delegate = delegates.get(i);
                // The first match wins, so delegate order sets priority when several delegates
                // accept the same item.
                if (delegate.isForViewType(item)) return delegate;
            }
        }
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is used directly as a list index, so the -1 that getItemViewType returns
        // for an unmatched item would throw here.
        ListAdapterDelegate delegate = delegates.get(viewType);
        return delegate.dispatchCreateViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Object item = getItem(position);
        if (item != null) {
            ListAdapterDelegate delegate = findDelegate(item);
            // The delegate is looked up again from the item rather than taken from the holder, and
            // items that no delegate accepts are left unbound.
            if (delegate != null) delegate.dispatchBindViewHolder(item, position, holder, payloads);
        }
    }

    @Override
    public void setMixedList(MixedListInterface mixedList) {
        this.mixedList = mixedList;
    }


    @Override
    public void loadData() {
        // The default load has nothing to fetch, so it only reports that loading is over.
        setLoading(false);
    }

    protected void setLoading(boolean loading) {
        if (mixedList != null) mixedList.setLoadingState(this, loading);
    }

    protected void notifyDataChanged() {
        if (mixedList != null) mixedList.notifyDataChanged(this);
    }

    protected void notifyItemChanged(int position) {
        if (mixedList != null) mixedList.notifyItemChanged(this, position);
    }

    protected void notifyEmptyChanged(boolean empty) {
        if (mixedList != null) mixedList.onEmptyChanged(this, empty);
    }

    protected void notifyStateChanged(boolean success) {
        if (mixedList != null) mixedList.onStateChanged(success);
    }

    protected int indexOfItem(Object item) {
        if (item != null) {
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                // Matching uses equals and returns the first equal position, scanning every item
                // in the worst case; a null item returns -1 without scanning.
                if (item.equals(getItem(i))) return i;
            }
        }
        return -1;
    }
}
