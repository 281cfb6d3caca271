/*
 * Fragment that supplies the data-side callbacks of a mixed list. Subclasses register
 * ListAdapterDelegate instances in onCreate, and each item's view type is the index of the first
 * delegate that accepts it. Creating and binding view holders are dispatched to those delegates,
 * and createContentView returns null. Loading, refreshing, loading state and change notifications
 * go to a MixedListInterface given through setMixedList, and they are ignored until one is set.
 */
package com.cybezo.base.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.widget.mixedlist.MixedListDataLoadInterface;
import com.cybezo.widget.mixedlist.MixedListInterface;
import com.cybezo.widget.mixedlist.MixedListItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合列表的数据页面
 * <div>1. 子类在registerDelegates中注册当前页面包含的delegate</div><br/>
 * <div>2. 通过MixedListInterface加载、刷新数据及控制加载状态</div>
 */
public abstract class BaseMixedListDataFragment extends BaseFragment implements
        MixedListDataLoadInterface, MixedListItemInterface {

    /**
     * Registration order sets the view-type numbers, and when several delegates accept an item,
     * the earliest wins.
     */
    private final List<ListAdapterDelegate> delegates = new ArrayList<>();
    private MixedListInterface mixedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerDelegates(delegates);
    }

    protected abstract void registerDelegates(@NonNull List<ListAdapterDelegate> delegates);


    @Override
    public final int getItemViewType(int position) {
        // Example: with delegates [A, B], an item only B accepts gets type 1, an item both accept
        // gets 0, and a null item or one that none accepts gets -1.
        ListAdapterDelegate delegate = findDelegate(getItem(position));
        return delegate != null ? delegates.indexOf(delegate) : -1;
    }

    private ListAdapterDelegate findDelegate(Object item) {
        if (item != null) {
            for (int i = 0; i < delegates.size(); i++) {
                ListAdapterDelegate delegate = delegates.get(i);
                boolean isForViewType = delegate.isForViewType(item);
                if (isForViewType) {
                    return delegate;
                }
            }
        }
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return delegates.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is used directly as an index into delegates, so it must be a value
        // getItemViewType returned for a matched item.
        return delegates.get(viewType).dispatchCreateViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Object item = getItem(position);
        // Null items and items with no matching delegate are left unbound.
        if (item != null) {
            ListAdapterDelegate delegate = findDelegate(item);
            if (delegate != null) {
                delegate.dispatchBindViewHolder(item, position, holder, payloads);
            }
        }
    }

    @Override
    protected final View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected String getPageTitle() {
        return BaseMixedListDataFragment.class.getSimpleName();
    }

    @Override
    public void setMixedList(MixedListInterface mixedList) {
        this.mixedList = mixedList;
    }

    public void loadData(boolean refresh) {
        if (mixedList != null) {
            // Passes this fragment as the data source; refresh false is the load-more path.
            mixedList.loadData(this, refresh);
        }
    }

    @Override
    public void loadMore() {
        loadData(false);
    }


    @Override
    public void onRefreshComplete() {

    }

    public void notifyDataChanged() {
        if (mixedList != null) {
            // Each notification is forwarded with this fragment as the source.
            mixedList.notifyDataChanged(this);
        }
    }

    protected void notifyItemChanged(int position) {
        if (mixedList != null) {
            mixedList.notifyItemChanged(this, position);
        }
    }


    /**
     * setLoadingState tells the list which source is loading, while showLoading below only toggles
     * the indicator.
     */
    protected void setLoadingState(boolean loading) {
        if (mixedList != null) {
            mixedList.setLoadingState(this, loading);
        }
    }

    protected void showLoading(boolean loading) {
        if (mixedList != null) {
            mixedList.showLoading(loading);
        }
    }

    /**
     * Linear equals() scan over getItemCount items; returns -1 for null or an absent item.
     */
    protected int indexOfItem(Object object) {
        if (object != null) {
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                if (object.equals(getItem(i))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
