package com.cybezo.widget.mixedlist;

/**
 * Told how a MixedRecyclerView's refreshing and loading more go, to drive a pull-to-refresh
 * layout around it.
 */
public interface MixedRefreshStateListener {
    /**
     * Every section finished refreshing.
     *
     * @param hasAny whether the list shows any row
     */
    void onRefreshComplete(boolean hasAny);

    /**
     * The section asked for more rows finished loading.
     *
     * @param hasMore whether it got new rows
     */
    void onLoadMoreComplete(boolean hasMore);

    /**
     * Whether loading more is possible now (the list has a section that loads more rows).
     */
    void onLoadEnableChanged(boolean enableLoad);
}
