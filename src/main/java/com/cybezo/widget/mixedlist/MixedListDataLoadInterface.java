package com.cybezo.widget.mixedlist;

/**
 * A section of a MixedRecyclerView that loads its rows. It tells the list when it starts and
 * stops loading (MixedListInterface.loadData / setLoadingState) and when its rows changed.
 */
public interface MixedListDataLoadInterface {

    /**
     * Load the rows from the start (the list is being refreshed). By default the same as loadMore
     * on a section that has nothing yet.
     */
    default void loadData() {
        loadMore();
    }

    /**
     * Load the next rows (the user reached the end of the list and this is its last loading
     * section).
     */
    default void loadMore() {
    }

    /**
     * The whole list finished refreshing.
     */
    default void onRefreshComplete() {
    }

    /**
     * The list is gone: stop loading and drop what it held.
     */
    default void release() {
    }
}
