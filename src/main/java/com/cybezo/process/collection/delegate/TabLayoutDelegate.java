/*
 * Draws a tab row for list Elements and keeps the chosen tab inside the Element itself. Each bind
 * rebuilds all tabs from scratch, so a recycled holder carries nothing over from the Element it
 * showed before. Selection flows one way: the interceptor gates a tap by tabVisible, then the
 * listener writes the index into the Element and forwards it to OnTabClickListener.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.widget.tablayout.CustomTabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs in a list, e.g. "received / not received" over the receivers of a share or
 * "comments / feeds" over a review's talk. The Element holds the tab titles, the row's side
 * paddings and which tab is selected, so a rebound row keeps its tab. Tapping a tab selects it
 * and reports it to the OnTabClickListener. Without setTabVisible(true) the titles show without a
 * selection and taps do nothing.
 */
public class TabLayoutDelegate extends ListAdapterDelegate<TabLayoutDelegate.Element> {
    private final Context context;
    /**
     * Shared by every row this delegate binds; read at bind for the initial selection and again at
     * tap time by the interceptor.
     */
    private boolean tabVisible;
    private OnTabClickListener onTabClickListener;

    public TabLayoutDelegate(Context context) {
        this.context = context;
    }

    public void setTabVisible(boolean tabVisible) {
        this.tabVisible = tabVisible;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    @Override
    protected Class getItemClass() {
        return Element.class;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The frame carries the Element's side paddings so the tab layout fills the padded width.
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CustomTabLayout tabLayout = new CustomTabLayout(context);
        frame.addView(tabLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TabHolder(frame, tabLayout);
    }

    @Override
    protected void onBindViewHolder(@NonNull final Element element, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        final TabHolder holder = (TabHolder) viewHolder;
        holder.itemView.setPadding(element.paddingLeft, 0, element.paddingRight, 0);
        final CustomTabLayout tabLayout = holder.tabLayout;
        // Cleared first so the old listener, which holds the previously bound Element, cannot
        // write into it while the tabs are rebuilt.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        for (int i = 0; i < element.tabs.size(); i++) {
            Element.Tab tab = element.tabs.get(i);
            // Only the stored index is selected, and only when tabVisible; e.g. selected 1 with
            // three titles marks the second tab, and an index past the end selects none.
            tabLayout.addTab(tabLayout.newTab().setText(tab.title).setTag(tab), tabVisible && i == element.selected);
        }
        // Consulted when a tab is about to be selected, so it reads tabVisible's value at that
        // moment.
        tabLayout.setTabSelectInterceptor(new CustomTabLayout.TabSelectInterceptor() {
            @Override
            public boolean canSelect(CustomTabLayout.Tab tab) {
                return tabVisible;
            }
        });
        tabLayout.addOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // Stored before the callback so a rebind of this Element shows the tapped tab.
                element.selected = tab.getPosition();
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(tabLayout, (Element.Tab) tab.getTag(), tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {
            }
        });
    }

    public interface OnTabClickListener {
        /**
         * @param view     the tab row
         * @param tab      the tapped tab
         * @param position the tab's index, 0 for the first
         */
        void onTabClick(View view, Element.Tab tab, int position);
    }

    /**
     * The tabs of one row.
     */
    public static class Element implements Serializable {
        private final List<Tab> tabs = new ArrayList<>();
        private int paddingLeft;
        private int paddingRight;
        /**
         * Index into tabs; 0 by default, so the first tab is the one marked on a first bind.
         */
        private int selected;

        /**
         * Titles keep their order; no titles gives an empty row.
         */
        public Element(String... titles) {
            for (String title : titles) {
                add(title);
            }
        }

        public Element add(String title) {
            tabs.add(new Tab(title));
            return this;
        }

        public Element paddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public Element paddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public int size() {
            return tabs.size();
        }

        public static class Tab implements Serializable {
            public final String title;

            public Tab(String title) {
                this.title = title;
            }
        }
    }

    /**
     * Keeps the tab layout so binds need no view lookup.
     */
    static class TabHolder extends RecyclerView.ViewHolder {
        final CustomTabLayout tabLayout;

        TabHolder(View itemView, CustomTabLayout tabLayout) {
            super(itemView);
            this.tabLayout = tabLayout;
        }
    }
}
