/*
 * Provides an abstract search page: the search core is created in onCreate and a RecyclerView page
 * is built in createContentView. That page holds a BaseSearchableAdapter, a divider and an
 * empty-result placeholder inside a PageContainer, and the core is then bound to that container,
 * its refresh layout and the adapter. Subclasses supply the core, configure the adapter and decide
 * whether load-more is enabled; the core is released and dropped in onDestroy.
 */
package com.cybezo.service.search.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.service.R;
import com.cybezo.service.search.BaseSearchableAdapter;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

/**
 * 搜索功能基础页
 */
public abstract class SearchBaseFragment extends BaseFragment {
    private BaseSearchableAdapter adapter;
    public BaseSearchCore searchCore;

    @Override
    protected String getPageTitle() {
        return SearchBaseFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The core is created here so that it exists before createContentView binds it; a subclass
        // may return null, and every use checks for that.
        searchCore = createSearchCore();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        CustomRefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        pageContainer = view.findViewById(R.id.page_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        ListDividerItemDecoration dividerItemDecoration = new ListDividerItemDecoration(getContext());
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new BaseSearchableAdapter(getContext());
        // The subclass configures the adapter before it is attached to the RecyclerView.
        setupAdapter(adapter);
        recyclerView.setAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(getContext(), R.drawable.vector_blank_no_search_result,
                getString(R.string.search_no_result)));
        onPageContainerReady(pageContainer);
        if (searchCore != null) {
            // isSearchable is passed as enableLoad, so it controls whether load-more is wired.
            searchCore.bind(pageContainer, refreshLayout, adapter, isSearchable());
        }
        // The page starts out showing neither the loading view nor the empty placeholder.
        pageContainer.setIsLoading(false);
        pageContainer.setIsEmpty(false);
        // The PageContainer found inside the inflated layout is returned as the content view, not
        // the inflated root.
        return pageContainer;
    }

    protected void onPageContainerReady(PageContainer pageContainer) {

    }

    public void setPageLoading(boolean isLoading) {
        // Entering the loading state turns off the refresh indicator first. This and the other
        // setters here need createContentView to have run, because pageContainer is assigned
        // there.
        if (isLoading) {
            setRefreshing(false);
        }
        pageContainer.setIsLoading(isLoading);
    }

    public void setRefreshing(boolean isRefreshing) {
        pageContainer.setIsRefreshing(isRefreshing);
    }

    private PageContainer pageContainer;

    protected abstract boolean isSearchable();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchCore != null) {
            searchCore.release();
            searchCore = null;
        }
    }

    protected abstract BaseSearchCore createSearchCore();

    /**
     * 初始化adapter对象
     */
    protected abstract void setupAdapter(@NonNull BaseSearchableAdapter adapter);

    public void refreshSearch() {
        if (searchCore != null) {
            searchCore.refresh();
        }
    }

    public BaseSearchCore getSearchCore() {
        return searchCore;
    }

    public BaseSearchableAdapter getAdapter() {
        return adapter;
    }

    public void setEmptyState(boolean isEmpty) {
        pageContainer.setIsEmpty(isEmpty);
    }
}
