package com.cybezo.difflist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.difflist.stickyheader.exposed.StickyHeader;
import com.cybezo.difflist.stickyheader.exposed.StickyHeaderHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayoutManager whose section headers (the items that are StickyHeaders) stick:
 * once the header of the section at the top scrolls up past the top edge, a copy of its row stays
 * pinned there until the next header pushes it out.
 * <p>
 * The pinned row is a real child of the RecyclerView, bound by the adapter like any row, so its
 * clicks work as on the row itself. It is drawn over the rows (it is the last child) and is kept
 * out of LinearLayoutManager's own layout, scrolling and position lookups.
 * <p>
 * Views that lie over the top of the list (e.g. an action bar drawn over it) are asked for with
 * onActionBarResourceNeeded; the header then sticks below them.
 */
public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    /**
     * Adapter positions of the headers, ascending, as of the last layout.
     */
    private final List<Integer> headerPositions = new ArrayList<>();
    private RecyclerView recyclerView;
    private View stickyHeader;
    private int stickyHeaderPosition = RecyclerView.NO_POSITION;
    private boolean stickyHeaderDetached;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context, VERTICAL, false);
        this.headerHandler = headerHandler;
    }

    /**
     * Hook: add the views that lie over the top of the list, so that the header sticks below them.
     * Views that are not shown, or that do not reach into the list, are left out. By default there
     * are none.
     */
    public void onActionBarResourceNeeded(List<View> views) {
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // the RecyclerView dropped every row but the pinned one, which it leaves alone
        if (stickyHeader != null) {
            stopIgnoringView(stickyHeader);
            removeView(stickyHeader);
            stickyHeader = null;
            stickyHeaderPosition = RecyclerView.NO_POSITION;
            stickyHeaderDetached = false;
        }
        headerPositions.clear();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The pinned row is made anew after every layout: a layout follows every change of the
        // data, and the RecyclerView does not rebind ignored rows.
        removeStickyHeader(recycler);
        super.onLayoutChildren(recycler, state);
        if (!state.isPreLayout()) {
            collectHeaderPositions(state.getItemCount());
            updateStickyHeader(recycler);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled;
        detachStickyHeader();
        try {
            scrolled = super.scrollVerticallyBy(dy, recycler, state);
        } finally {
            attachStickyHeader();
        }
        if (scrolled != 0) {
            updateStickyHeader(recycler);
        }
        return scrolled;
    }

    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachStickyHeader();
        try {
            return super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        } finally {
            attachStickyHeader();
        }
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        detachStickyHeader();
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } finally {
            attachStickyHeader();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        detachStickyHeader();
        try {
            return super.computeVerticalScrollOffset(state);
        } finally {
            attachStickyHeader();
        }
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        detachStickyHeader();
        try {
            return super.computeVerticalScrollExtent(state);
        } finally {
            attachStickyHeader();
        }
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        detachStickyHeader();
        try {
            return super.computeVerticalScrollRange(state);
        } finally {
            attachStickyHeader();
        }
    }

    @Override
    public int findFirstVisibleItemPosition() {
        detachStickyHeader();
        try {
            return super.findFirstVisibleItemPosition();
        } finally {
            attachStickyHeader();
        }
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        detachStickyHeader();
        try {
            return super.findFirstCompletelyVisibleItemPosition();
        } finally {
            attachStickyHeader();
        }
    }

    @Override
    public int findLastVisibleItemPosition() {
        detachStickyHeader();
        try {
            return super.findLastVisibleItemPosition();
        } finally {
            attachStickyHeader();
        }
    }

    @Override
    public int findLastCompletelyVisibleItemPosition() {
        detachStickyHeader();
        try {
            return super.findLastCompletelyVisibleItemPosition();
        } finally {
            attachStickyHeader();
        }
    }

    private void collectHeaderPositions(int itemCount) {
        headerPositions.clear();
        List<?> items = headerHandler != null ? headerHandler.getItems() : null;
        if (items == null) {
            return;
        }
        int count = Math.min(items.size(), itemCount);
        for (int i = 0; i < count; i++) {
            if (items.get(i) instanceof StickyHeader) {
                headerPositions.add(i);
            }
        }
    }

    /**
     * Pins the header of the section at the top, or drops the pinned row when that header is in
     * its own place (or there is no section at the top).
     */
    private void updateStickyHeader(RecyclerView.Recycler recycler) {
        int stickTop = getPaddingTop() + getTopOverlap();
        // the topmost row still seen below the line the header sticks to
        int anchorPosition = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == stickyHeader || getDecoratedBottom(child) <= stickTop) {
                continue;
            }
            int position = getPosition(child);
            if (position != RecyclerView.NO_POSITION && (anchorPosition == RecyclerView.NO_POSITION || position < anchorPosition)) {
                anchorPosition = position;
            }
        }
        int headerIndex = anchorPosition == RecyclerView.NO_POSITION ? -1 : lastHeaderIndexAtOrBefore(anchorPosition);
        if (headerIndex < 0) {
            removeStickyHeader(recycler);
            return;
        }
        int headerPosition = headerPositions.get(headerIndex);
        View headerRow = findRow(headerPosition);
        if (headerRow != null && getDecoratedTop(headerRow) >= stickTop) {
            removeStickyHeader(recycler);
            return;
        }
        if (stickyHeader == null || stickyHeaderPosition != headerPosition) {
            removeStickyHeader(recycler);
            View view = recycler.getViewForPosition(headerPosition);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            ignoreView(view);
            stickyHeader = view;
            stickyHeaderPosition = headerPosition;
        }
        int height = getDecoratedMeasuredHeight(stickyHeader);
        int top = stickTop;
        // the next header pushes the pinned one up as it comes near
        if (headerIndex + 1 < headerPositions.size()) {
            View nextHeaderRow = findRow(headerPositions.get(headerIndex + 1));
            if (nextHeaderRow != null) {
                top = Math.min(top, getDecoratedTop(nextHeaderRow) - height);
            }
        }
        int left = getPaddingLeft();
        layoutDecoratedWithMargins(stickyHeader, left, top, left + getDecoratedMeasuredWidth(stickyHeader), top + height);
    }

    private int lastHeaderIndexAtOrBefore(int position) {
        int found = -1;
        for (int i = 0; i < headerPositions.size() && headerPositions.get(i) <= position; i++) {
            found = i;
        }
        return found;
    }

    /**
     * The row laid out for position, not counting the pinned one; null when it is not laid out.
     */
    private View findRow(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stickyHeader && getPosition(child) == position) {
                return child;
            }
        }
        return null;
    }

    /**
     * How far the views named by onActionBarResourceNeeded reach down into the list, in pixels.
     */
    private int getTopOverlap() {
        if (recyclerView == null) {
            return 0;
        }
        List<View> views = new ArrayList<>();
        onActionBarResourceNeeded(views);
        if (views.isEmpty()) {
            return 0;
        }
        int[] location = new int[2];
        recyclerView.getLocationInWindow(location);
        int listTop = location[1];
        int overlap = 0;
        for (View view : views) {
            if (view == null || !view.isShown()) {
                continue;
            }
            view.getLocationInWindow(location);
            // only a view that starts above the list can lie over its top
            if (location[1] <= listTop) {
                overlap = Math.max(overlap, location[1] + view.getHeight() - listTop);
            }
        }
        return Math.max(0, overlap);
    }

    private void removeStickyHeader(RecyclerView.Recycler recycler) {
        if (stickyHeader == null) {
            return;
        }
        View view = stickyHeader;
        stickyHeader = null;
        stickyHeaderPosition = RecyclerView.NO_POSITION;
        if (stickyHeaderDetached) {
            attachView(view);
            stickyHeaderDetached = false;
        }
        stopIgnoringView(view);
        removeAndRecycleView(view, recycler);
    }

    private void detachStickyHeader() {
        if (stickyHeader != null && !stickyHeaderDetached) {
            detachView(stickyHeader);
            stickyHeaderDetached = true;
        }
    }

    private void attachStickyHeader() {
        if (stickyHeader != null && stickyHeaderDetached) {
            // appended: the pinned row stays the last child, drawn over the others
            attachView(stickyHeader);
            stickyHeaderDetached = false;
        }
    }
}
