/*
 * On every layout, it finds the first RecyclerView or AbsListView in its subtree and hooks a
 * scroll listener onto it. When scrolling reaches the last item, requestLoad calls onLoadMore. The
 * loading flag then blocks further calls until finishLoadMore, setLoading(false) or
 * stopRefreshAndLoad clears it. A pull-to-refresh that is running also blocks loading.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull-to-refresh layout that also loads more: when load is enabled and the list inside (a
 * RecyclerView or an AbsListView) is scrolled to its last item, the OnLoadListener is asked for
 * the next page once, until finishLoadMore (or setLoading(false)).
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

    /**
     * Asked for the next page.
     */
    public interface OnLoadListener {
        void onLoadMore();
    }

    /**
     * Scroll events of an AbsListView inside the layout.
     */
    public interface OnScrollListener extends AbsListView.OnScrollListener {
    }

    private OnLoadListener loadListener;
    /**
     * Gets the AbsListView scroll events passed on to it, because this layout takes the list's own
     * scroll listener slot.
     */
    private OnScrollListener scrollListener;
    private boolean loadEnabled = false;
    private boolean loading = false;
    /**
     * The list already hooked. It is compared by identity, so repeated layouts do not hook it
     * again.
     */
    private View attachedList;

    private final RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy > 0 limits loading to scrolling toward the end; scrolling back up past the last
            // item, or a zero-distance callback, does not load.
            if (dy > 0 && isAtLastItem(recyclerView)) {
                requestLoad();
            }
        }
    };

    private final AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // For example, first 15, 5 visible and 20 in total gives 20 ≥ 20, so a load is asked
            // for. Both checks skip an empty list and one with no children laid out yet.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && view.getChildCount() > 0) {
                requestLoad();
            }
        }
    };

    public CustomRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setLoadEnable(boolean enabled) {
        this.loadEnabled = enabled;
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    /**
     * Marks a next-page load as running (true) or done (false).
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        setLoading(false);
    }

    public void stopRefreshAndLoad() {
        finishRefresh();
        finishLoadMore();
    }

    private void requestLoad() {
        // Each of these conditions suppresses the request. Until the flag is cleared, any number
        // of scroll callbacks at the bottom produce at most one onLoadMore.
        if (!loadEnabled || loading || isRefreshing() || loadListener == null) {
            return;
        }
        // Set before the callback, so a scroll event fired from inside onLoadMore cannot request a
        // second load.
        loading = true;
        loadListener.onLoadMore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout, so a list added or swapped in later still gets hooked.
        attachList();
    }

    private void attachList() {
        View list = findList(this);
        if (list == null || list == attachedList) {
            return;
        }
        attachedList = list;
        // A RecyclerView keeps a list of scroll listeners, so removing first keeps it from being
        // added twice. An AbsListView has a single slot, and setting it replaces whatever listener
        // was there.
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).removeOnScrollListener(recyclerScrollListener);
            ((RecyclerView) list).addOnScrollListener(recyclerScrollListener);
        } else if (list instanceof AbsListView) {
            ((AbsListView) list).setOnScrollListener(listScrollListener);
        }
    }

    /**
     * Searches depth-first in child order and returns the first list found, even if other lists
     * follow.
     */
    private static View findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView || child instanceof AbsListView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isAtLastItem(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            return false;
        }
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Gives one position per span, and the largest one is the last visible item.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            for (int position : positions) {
                last = Math.max(last, position);
            }
        }
        // For example, with 20 items the result is true once position 19 is visible. With any
        // other layout manager, last stays -1 and no load is asked for.
        return last >= adapter.getItemCount() - 1;
    }
}
