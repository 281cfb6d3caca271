/*
 * Shows one page of search results, with a list, a loading view and an empty page inside a refresh
 * layout, all driven by an inner BaseSearchCore. search(value) shows the page only for non-empty
 * text and starts a first-page search only when the keyword actually changes, also handing the
 * keyword to an optional filter. The core's callbacks switch between the loading, empty and list
 * states and pass each result's raw data to the filter on the UI thread. The adapter may be set
 * before or after view creation; it is bound to the core at whichever point comes later.
 */
package com.cybezo.service.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.service.R;
import com.cybezo.service.search.Interface.PageSelecteable;
import com.cybezo.service.search.Interface.SearchListFilterable;
import com.cybezo.service.search.common.BaseSearchCore;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CommonSearchFragment<T> extends BaseFragment {

    private ListView listView;
    private FrameLayout emptyPage;
    private BaseSearchableAdapter<T> adapter;
    /**
     * Applied only in createContentView, so it must be set before the view is created to reach the
     * list.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private View loadingView;
    private FrameLayout rootView2;
    /**
     * 列表过滤接口
     */
    SearchListFilterable<T> filterListener;


    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFilterListener(SearchListFilterable<T> listener) {
        filterListener = listener;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        rootView2 = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.list_common_search_page, null);
        listView = (ListView) rootView2.findViewById(R.id.searchlist);
        loadingView = rootView2.findViewById(R.id.loading);
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
        emptyPage = (FrameLayout) rootView2.findViewById(R.id.emptypage);
        View view = Blankpage.create(activity, getString(R.string.noresult));
        emptyPage.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingView = rootView2.findViewById(R.id.loading);
        CustomRefreshLayout customRefreshLayout = (CustomRefreshLayout) rootView2.findViewById(R.id.refresh_layout);
        // searchCore is bound only if the adapter was set before view creation. A later setAdapter
        // binds it then.
        if (adapter != null) {
            searchCore.bind(rootView2, customRefreshLayout, adapter, false);
        }
        // The page starts hidden and appears only once search receives non-empty text.
        setContentVisible(false);
        return rootView2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarHelperNew.updateAction((BaseActivity) getActivity(), Action.search, true);
    }

    @Override
    public boolean handleBackPressed() {
        // Clearing the remembered keyword makes the next non-empty search count as new, even if
        // the text is the same as before.
        keyword = null;
        return super.handleBackPressed();
    }

    public void setAdapter(BaseSearchableAdapter<T> adapter) {
        this.adapter = adapter;
        if (listView != null) {
            // A non-null listView means the view already exists, so the adapter is bound right
            // away; calling this again binds again.
            searchCore.bind(rootView2, (CustomRefreshLayout) rootView2.findViewById(R.id.refresh_layout), adapter, false);
        }
    }

    public ArrayList<T> getSelectedItems() {
        // Needs an adapter that also implements PageSelecteable, or the cast throws; returns null
        // when no adapter is set.
        return adapter != null ? ((PageSelecteable) adapter).getSelectedItems() : null;
    }

    public void setItems(List<T> items) {
        // Items given before an adapter is set are dropped.
        if (adapter != null) adapter.setItems(items);

    }

    public CommonSearchFragment() {
    }

    /**
     * 最后处理的那个搜索关键字
     */
    private String keyword;

    /**
     * This and the next three helpers use views found in createContentView, so they only work
     * after the view exists.
     */
    final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyPage.setVisibility(View.GONE);

    }

    final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    final void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyPage.setVisibility(View.VISIBLE);
    }

    final void hideEmpty() {
        emptyPage.setVisibility(View.GONE);
    }

    public void setContentVisible(boolean visible) {
        if (rootView2 != null) {
            if (visible) {
                rootView2.setVisibility(View.VISIBLE);
            } else {
                rootView2.setVisibility(View.GONE);
            }
        }
    }

    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void search(String value) {
        if (value != null && value.length() > 0) {
            setContentVisible(true);
        } else {
            setContentVisible(false);
        }
        // Searches when a non-empty value differs from the last keyword, or when the value turns
        // empty after a non-empty keyword. Trace: keyword "ab" with value "ab" does nothing; value
        // "" sets keyword to "" and searches the first page; a second "" then does nothing.
        if ((!TextUtils.isEmpty(value) && !value.equals(keyword))
                || (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(value))) {
            keyword = value;
            searchCore.searchFirstPage(keyword);
            if (filterListener != null) {
                filterListener.setFilterKeyword(keyword);
            }
        }
    }

    private BaseSearchCore searchCore = new BaseSearchCore() {
        @Override
        protected void onLoadingChanged(boolean isMoreLoading, boolean isRefresh) {
            // The full loading view is shown only for an initial search, not for pull-to-refresh
            // or loading more.
            if (!isMoreLoading && !isRefresh) {
                showLoading();
            }
        }

        @Override
        protected void onPageUpdated(String keyword, int markIndex, int pageSize) {
            // After each page update, the empty page shows when there is no adapter or it holds
            // zero items; loading is hidden either way.
            if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                showEmpty();
            } else {
                hideEmpty();
            }
            hideLoading();
        }

        @Override
        protected void onSearchResult(final ISearchResult result) {
            // The filter gets the raw result data on the UI thread, posted before the base class
            // handles the result. Inside the runnable, result is dereferenced, so it must not be
            // null.
            CommonSearchFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (filterListener != null) filterListener.setSearchList(result.getData());
                }
            });
            super.onSearchResult(result);
        }

        @Override
        protected ISearchResult fetchResult(String filterKey, int startIndex) throws Exception {
            return null;
        }
    };


    @Override
    protected String getPageTitle() {
        // Gives the Class toString form, for example "class
        // com.cybezo.service.search.CommonSearchFragment".
        return CommonSearchFragment.class.toString();
    }
}
