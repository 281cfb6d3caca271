/*
 * Joins the sections of a MixedManager into one RecyclerView and tracks their loading so that a
 * MixedRefreshStateListener hears when a refresh or a load-more has ended. setup links each
 * section to this list; sections then report back through the MixedListInterface methods, which
 * notify the inner adapter and pass through sectionDone. Refresh state lives in refreshing,
 * loadingSections and listLoading, and load-more state in loadingMoreSection and
 * countBeforeLoadMore; isLoading combines them all. The adapter recomputes rows and view types
 * from the manager on every call, so hidden sections take no rows but still reserve their view
 * types.
 */
package com.cybezo.widget.mixedlist;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list made of sections (MixedListItemInterface) kept by a MixedManager, shown one after the
 * other. Sections number their view types from 0; the list shifts them so they do not clash.
 * <p>
 * refresh() asks every section to show itself anew: sections that load data
 * (MixedListDataLoadInterface) get loadData(), the others refresh(). A loading section is done
 * when it hands its rows to the list (loadData / notifyDataChanged) or says it stopped loading;
 * when all are done the MixedRefreshStateListener hears onRefreshComplete. loadMore() asks the
 * last loading section for more rows.
 */
public class MixedRecyclerView extends RecyclerView implements MixedListInterface {
    /**
     * Null until setup; with no manager the adapter shows no rows and refresh and loadMore do
     * nothing.
     */
    private MixedManager manager;
    private MixedRefreshStateListener refreshStateListener;
    private final MixedAdapter adapter = new MixedAdapter();
    /**
     * Loading sections not yet done: refresh fills it, setLoadingState(true) adds to it,
     * sectionDone removes from it and a failed load empties it.
     */
    private final Set<MixedListItemInterface> loadingSections = new HashSet<>();
    private boolean refreshing;
    private MixedListItemInterface loadingMoreSection;
    /**
     * Row count of loadingMoreSection when more rows were asked for; 20 then and 30 at the end
     * means hasMore is true.
     */
    private int countBeforeLoadMore;
    /**
     * Set by showLoading; while true a refresh cannot end.
     */
    private boolean listLoading;
    /**
     * Last value sent to onLoadEnableChanged; it starts false and only changes are reported.
     */
    private boolean loadEnabled;

    public MixedRecyclerView(Context context) {
        this(context, null);
    }

    public MixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setMixedRefreshStateListener(MixedRefreshStateListener listener) {
        this.refreshStateListener = listener;
    }

    /**
     * Shows the sections of manager; the sections of a manager set before are released.
     */
    public void setup(MixedManager manager) {
        // Old sections are unlinked and released only when a different manager arrives; calling
        // setup again with the same manager keeps them.
        if (this.manager != null && this.manager != manager) {
            for (MixedListItemInterface section : this.manager.getItems()) {
                section.setMixedList(null);
                if (section instanceof MixedListDataLoadInterface) {
                    ((MixedListDataLoadInterface) section).release();
                }
            }
        }
        this.manager = manager;
        // A refresh or load-more under way is dropped here without any completion being reported
        // for it.
        loadingSections.clear();
        refreshing = false;
        loadingMoreSection = null;
        if (manager != null) {
            for (MixedListItemInterface section : manager.getItems()) {
                section.setMixedList(this);
            }
        }
        // The adapter is attached once; later setups only rebuild its rows from the new manager.
        if (getAdapter() != adapter) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Has every section load or show its rows anew.
     */
    public void refresh() {
        if (manager == null) {
            return;
        }
        // The loaders are recorded before any is called, so one that reports back synchronously
        // inside loadData cannot end the refresh while the others are still pending.
        refreshing = true;
        loadingSections.clear();
        List<MixedListItemInterface> loaders = new ArrayList<>();
        for (MixedListItemInterface section : manager.getItems()) {
            if (section instanceof MixedListDataLoadInterface) {
                loadingSections.add(section);
                loaders.add(section);
            }
        }
        for (MixedListItemInterface section : manager.getItems()) {
            if (!(section instanceof MixedListDataLoadInterface)) {
                section.refresh();
            }
        }
        for (MixedListItemInterface section : loaders) {
            ((MixedListDataLoadInterface) section).loadData();
        }
        adapter.notifyDataSetChanged();
        // Ends the refresh at once when there are no loaders or when every loader already answered
        // synchronously; otherwise the last sectionDone ends it.
        checkRefreshFinished();
    }

    /**
     * Asks the last section that loads data for more rows; nothing happens while the list is
     * loading or has no such section.
     */
    public void loadMore() {
        // isLoading also covers a refresh, so asking for more rows during a refresh is ignored.
        if (manager == null || isLoading()) {
            return;
        }
        MixedListItemInterface last = null;
        for (MixedListItemInterface section : manager.getItems()) {
            if (section instanceof MixedListDataLoadInterface && manager.isShown(section)) {
                last = section;
            }
        }
        // With no shown loader the listener hears at once that there is nothing more, and no
        // load-more is recorded.
        if (last == null) {
            if (refreshStateListener != null) {
                refreshStateListener.onLoadMoreComplete(false);
            }
            return;
        }
        // Recorded before calling loadMore so that a synchronous answer from the section is
        // matched in checkLoadMoreFinished.
        loadingMoreSection = last;
        countBeforeLoadMore = last.getItemCount();
        ((MixedListDataLoadInterface) last).loadMore();
    }

    public boolean isLoading() {
        return refreshing || loadingMoreSection != null || listLoading || !loadingSections.isEmpty();
    }

    /**
     * The fragment section under tag (FragmentMixedManager), or null.
     */
    public Fragment findFragmentByTag(String tag) {
        return manager instanceof FragmentMixedManager ? ((FragmentMixedManager) manager).findFragmentByTag(tag) : null;
    }

    // ---- MixedListInterface ----

    @Override
    public void loadData(MixedListItemInterface section, boolean refresh) {
        // The refresh flag is not read; a refresh and a load-more hand-over are handled alike.
        adapter.notifyDataSetChanged();
        sectionDone(section);
    }

    @Override
    public void setLoadingState(MixedListItemInterface section, boolean loading) {
        // Loading reported outside a refresh still makes isLoading true until the section is done.
        if (loading) {
            loadingSections.add(section);
        } else {
            sectionDone(section);
        }
    }

    @Override
    public void notifyDataChanged(MixedListItemInterface section) {
        adapter.notifyDataSetChanged();
        sectionDone(section);
    }

    @Override
    public void notifyItemChanged(MixedListItemInterface section, int position) {
        int start = adapter.startOf(section);
        // Example: a section starting at adapter row 7 with position 2 updates row 9; a hidden
        // section or an out-of-range position falls back to a full rebuild.
        if (start >= 0 && position >= 0 && position < section.getItemCount()) {
            adapter.notifyItemChanged(start + position);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEmptyChanged(MixedListItemInterface section, boolean empty) {
        // sections that depend on this one appear or disappear with it
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(boolean success) {
        // A successful state change is left to loadData or notifyDataChanged.
        if (!success) {
            // a failed load ends the waiting for it
            loadingSections.clear();
            checkRefreshFinished();
            // Null passes the section check, so any load-more in progress ends too, usually with
            // hasMore false.
            checkLoadMoreFinished(null);
        }
    }

    @Override
    public void showLoading(boolean loading) {
        listLoading = loading;
        if (!loading) {
            checkRefreshFinished();
        }
    }

    private void sectionDone(MixedListItemInterface section) {
        // Removing a section that was not pending changes nothing; the same call can end both a
        // refresh and a load-more.
        loadingSections.remove(section);
        checkRefreshFinished();
        checkLoadMoreFinished(section);
    }

    private void checkRefreshFinished() {
        // A refresh ends only once it is running, no loader is pending and the list's own
        // indicator is off.
        if (!refreshing || !loadingSections.isEmpty() || listLoading) {
            return;
        }
        refreshing = false;
        if (manager != null) {
            // Every loader is told, not just those that were loading during this refresh.
            for (MixedListItemInterface section : manager.getItems()) {
                if (section instanceof MixedListDataLoadInterface) {
                    ((MixedListDataLoadInterface) section).onRefreshComplete();
                }
            }
        }
        boolean hasAny = adapter.getItemCount() > 0;
        if (refreshStateListener != null) {
            refreshStateListener.onRefreshComplete(hasAny);
        }
        // After a refresh, loading more is enabled only if the last shown loader has rows.
        updateLoadEnabled(hasLastLoaderRows());
    }

    private void checkLoadMoreFinished(MixedListItemInterface section) {
        // Only the section that was asked, or the null of a failure, ends the load-more.
        if (loadingMoreSection == null || (section != null && section != loadingMoreSection)) {
            return;
        }
        // Only growth counts: a section that replaced its rows with the same number reports no
        // more rows.
        boolean hasMore = loadingMoreSection.getItemCount() > countBeforeLoadMore;
        loadingMoreSection = null;
        if (refreshStateListener != null) {
            refreshStateListener.onLoadMoreComplete(hasMore);
        }
        // A load-more that brings nothing disables loading more until a later refresh or load-more
        // finds rows.
        updateLoadEnabled(hasMore);
    }

    private boolean hasLastLoaderRows() {
        if (manager == null) {
            return false;
        }
        // Picks the same section as loadMore: the last loader shown now.
        MixedListItemInterface last = null;
        for (MixedListItemInterface section : manager.getItems()) {
            if (section instanceof MixedListDataLoadInterface && manager.isShown(section)) {
                last = section;
            }
        }
        return last != null && last.getItemCount() > 0;
    }

    private void updateLoadEnabled(boolean enabled) {
        if (loadEnabled != enabled) {
            loadEnabled = enabled;
            if (refreshStateListener != null) {
                refreshStateListener.onLoadEnableChanged(enabled);
            }
        }
    }

    /**
     * Flattens the shown sections into one row list.
     */
    private class MixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MixedListItemInterface> sections() {
            // Each call takes a fresh list from the manager, so a section added between calls is
            // picked up on the next adapter query.
            return manager != null ? manager.getItems() : new ArrayList<MixedListItemInterface>();
        }

        private boolean shown(MixedListItemInterface section) {
            return manager != null && manager.isShown(section);
        }

        /**
         * The adapter position of section's first row, or -1 when it is not shown.
         */
        int startOf(MixedListItemInterface target) {
            // Example: with shown sections of 4 and 3 rows before it, the target starts at 7;
            // hidden sections add nothing.
            int start = 0;
            for (MixedListItemInterface section : sections()) {
                if (!shown(section)) {
                    continue;
                }
                if (section == target) {
                    return start;
                }
                start += section.getItemCount();
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (MixedListItemInterface section : sections()) {
                if (shown(section)) {
                    count += section.getItemCount();
                }
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // typeOffset grows for every section, shown or not, matching onCreateViewHolder; with
            // sections of 2 and 3 types, type 1 of the second becomes 3.
            int typeOffset = 0;
            int start = 0;
            for (MixedListItemInterface section : sections()) {
                if (shown(section)) {
                    int count = section.getItemCount();
                    if (position < start + count) {
                        return typeOffset + section.getItemViewType(position - start);
                    }
                    start += count;
                }
                typeOffset += section.getViewTypeCount();
            }
            // Reached only for a position past the last row of the shown sections.
            throw new IndexOutOfBoundsException("no row at " + position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Example: view type 3 skips the first section's range 0 to 1 and goes to the second
            // section as its type 1.
            int typeOffset = 0;
            for (MixedListItemInterface section : sections()) {
                int typeCount = section.getViewTypeCount();
                if (viewType < typeOffset + typeCount) {
                    return section.onCreateViewHolder(parent, viewType - typeOffset);
                }
                typeOffset += typeCount;
            }
            throw new IllegalArgumentException("no section has view type " + viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Sections always get a non-null payload list, empty for a full bind.
            onBindViewHolder(holder, position, new ArrayList<Object>());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // A position past the last row binds nothing and returns quietly.
            int start = 0;
            for (MixedListItemInterface section : sections()) {
                if (!shown(section)) {
                    continue;
                }
                int count = section.getItemCount();
                if (position < start + count) {
                    section.onBindViewHolder(holder, position - start, payloads);
                    return;
                }
                start += count;
            }
        }
    }
}
