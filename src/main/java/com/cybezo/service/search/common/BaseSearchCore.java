/*
 * Connects a CustomRefreshLayout and an ISearchableAdapter to a paged keyword search that
 * subclasses perform in fetchResult. Each entry point (refresh, search, loadNextPage,
 * searchFirstPage, searchPage) sets a loading state and then goes through doSearch. doSearch trims
 * the keywords, skips empty or repeated requests, cancels the pending task and schedules a new
 * SearchProcessable. The task's result is applied only if its keywords still match the current
 * keywords. Results are posted to the UI thread, where the adapter's items are either replaced or
 * extended. bind must run before any search, because doSearch uses the adapter and layout without
 * null checks.
 */
package com.cybezo.service.search.common;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.service.search.Interface.ISearchableAdapter;
import com.cybezo.widget.view.CustomRefreshLayout;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * 搜索核心代码，用于封装RefreshLayout和data adapter之间的数据绑定
 */
public abstract class BaseSearchCore {

    /**
     * Keys under which doSearch puts the keywords and page into the ProcessParam, and which
     * searchInBackground reads back.
     */
    private static final String KEY_KEYWORDS = "searchkeywords";
    private static final String KEY_PAGE = "searchpage";
    private static final int DEFAULT_PAGE = 1;

    /**
     * Trimmed keywords of the latest search that was started, or null after an empty search;
     * onSearchComplete compares results against this to drop stale ones.
     */
    String keywords;
    /**
     * Page of the last applied result; loadNextPage requests page + 1, and onSearchResult compares
     * against it to choose between append and replace.
     */
    int page = DEFAULT_PAGE;
    /**
     * Passed to the task executor with every search as the milliseconds it waits before starting
     * the search, so a newer search started within that time replaces it; setTimeout only affects
     * searches started afterwards.
     */
    private int timeout = 1000;

    public String getKeywords() {
        return keywords;
    }

    public int getPage() {
        return page;
    }

    public CustomRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public ISearchableAdapter getAdapter() {
        return adapter;
    }

    public boolean isSearching() {
        return searching;
    }

    CustomRefreshLayout refreshLayout;
    ISearchableAdapter adapter;
    private boolean searching;

    /**
     * enableLoad decides whether a load-more listener is installed at all; without it,
     * loadNextPage is reached only by direct calls.
     */
    public void bind(@NonNull ViewGroup contentContainer,
                     @NonNull CustomRefreshLayout refreshLayout,
                     @NonNull ISearchableAdapter adapter,
                     boolean enableLoad) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        refreshLayout.setOnScrollListener(new CustomRefreshLayout.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    SystemHelper.hideSoftInput(absListView);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        if (enableLoad) {
            refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
                @Override
                public void onLoadMore() {
                    loadNextPage(keywords);
                }
            });
        }

        contentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the container swallows touches while a
                // search runs or keywords are set.
                return isSearching() || !TextUtils.isEmpty(keywords);
            }
        });
    }

    /**
     * After this, onSearchResult skips all UI work because refreshLayout is null, and an already
     * posted runnable stops at its adapter null check.
     */
    public void release() {
        adapter = null;
        refreshLayout = null;
    }

    private SearchProcessable searchTask;

    /**
     * 执行一次新的搜索
     */

    public void refresh() {
        // Reruns the current keywords from page 1 with isRefresh true, which bypasses the
        // duplicate-request check in doSearch.
        search(this.keywords);
    }

    public void search(String keywords) {
        setLoadingState(false, true);
        doSearch(keywords, DEFAULT_PAGE, true);
    }

    /**
     * Example: with page 2 applied, this requests page 3; keywords are passed in rather than read
     * from the field.
     */
    public void loadNextPage(String keywords) {
        setLoadingState(true, false);
        doSearch(keywords, this.page + 1, false);
    }

    public void searchFirstPage(String keywords) {
        searchPage(keywords, DEFAULT_PAGE);
    }

    /**
     * Neither loading more nor refreshing, so setLoadingState hides the refresh layout until a
     * result or an early return makes it visible again.
     */
    public void searchPage(String keywords, int page) {
        setLoadingState(false, false);
        doSearch(keywords, page, false);
    }

    private void setLoadingState(boolean isLoadingMore, boolean isRefreshing) {
        onLoadingChanged(isLoadingMore, isRefreshing);
        if (refreshLayout != null && !isLoadingMore && !isRefreshing) {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void doSearch(String keywords, int page, boolean isRefresh) {
        searching = true;
        if (keywords != null) {
            keywords = keywords.trim();
        }
        // isEmpty short-circuits, so a null keyword never reaches trim. Example: with keywords
        // "cat" at page 1, searchFirstPage(" cat ") trims to "cat" with the same page and
        // isRefresh false, so it returns early with counts 0, 0 and starts no task.
        if (TextUtils.isEmpty(keywords) || (keywords.trim().equals(this.keywords) && this.page == page && !isRefresh)) {
            if (TextUtils.isEmpty(keywords)) {
                // An empty search clears the list and forgets the keywords, so the container's
                // touch listener stops consuming touches once searching is reset.
                adapter.setItems(null);
                this.keywords = null;
            }
            refreshLayout.setVisibility(View.VISIBLE);
            if (!isRefresh) {
                refreshLayout.finishLoadMore();
            }
            refreshLayout.finishRefresh();
            onPageUpdated(keywords == null ? "" : keywords, 0, 0);
            searching = false;
            return;
        }
        // Set before the task runs, so any result still in flight for older keywords fails the
        // match in onSearchComplete.
        this.keywords = keywords;
        // Cancelling by id keeps at most one scheduled search; a newer call replaces the older
        // one.
        if (searchTask != null) {
            TaskBuilder.getInstance().cancel(searchTask.getId());
        }
        searchTask = new SearchProcessable();
        TaskBuilder.getInstance().execute(searchTask.withParam(new ProcessParam(KEY_KEYWORDS, keywords).put(KEY_PAGE, page)), false, timeout);
    }

    protected void onSearchResult(final ISearchResult searchResult) {
        if (refreshLayout != null) {
            // Load-more stays enabled while pages remain. Example: pageCount 3 with pageNumber 2
            // enables it; 3 with 3 disables it.
            refreshLayout.setLoadEnable(searchResult.pageCount() > searchResult.pageNumber());
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter == null) {
                        return;
                    }
                    // Example: page 1 applied and result page 2 means append; result page 1 with
                    // page 2 applied means replace, as after a new search.
                    if (searchResult.pageNumber() > page) {
                        adapter.addItems(searchResult.getData());
                    } else {
                        adapter.setItems(searchResult.getData());
                    }
                    page = searchResult.pageNumber();
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // pageCount is passed as the totalCount argument of onPageUpdated.
                    onPageUpdated(searchResult.keywords() == null ? "" : searchResult.keywords(),
                            searchResult.pageCount(), searchResult.pageNumber());
                }
            });
        }
    }

    protected abstract void onPageUpdated(String keywords, int totalCount, int currentPage);

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * One instance is created per search; the keyword and page it reads in the background are kept
     * so that a null result can still be matched against the current keywords.
     */
    private class SearchProcessable extends BaseProcessable {
        private String keyword;

        /**
         * 在后台执行请求并处理数据
         */
        @Override
        protected Object process(ProcessParam processParam) throws Exception {
            return searchInBackground(processParam);
        }

        /**
         * 数据处理完毕，在主线程中执行
         */
        @Override
        protected void onResult(ProcessParam processParam, Object o) {
            onSearchComplete(processParam, (ISearchResult) o);
        }

        private int page;

        protected ISearchResult searchInBackground(ProcessParam processParam) {
            keyword = processParam.get(KEY_KEYWORDS);
            // Defaults to 0 when the page key is missing.
            page = processParam.get(KEY_PAGE, 0);
            if (keyword == null) {
                keyword = "";
            }
            // Any exception from fetchResult goes to onSearchError, and null is returned, which
            // onSearchComplete treats as an empty result.
            try {
                return fetchResult(keyword, page);
            } catch (Exception e) {
                onSearchError(keyword, page, e);
            }
            return null;
        }

        /**
         * A non-null result is applied only for the current keywords; a null result for the
         * current keywords ends the loading UI with counts 0, 0. searching is cleared even when
         * the result is discarded.
         */
        protected void onSearchComplete(ProcessParam param, ISearchResult result) {
            if (result != null && result.keywords().equals(keywords)) {
                onSearchResult(result);
            } else if (result == null && TextUtils.equals(keyword, keywords) && refreshLayout != null) {
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                onPageUpdated(keyword, 0, 0);
            }
            searching = false;
        }
    }

    protected abstract void onLoadingChanged(boolean isLoadingMore, boolean isRefreshed);

    /**
     * Called from searchInBackground off the main thread; the result's keywords must equal the
     * requested ones, or it is dropped.
     */
    protected abstract ISearchResult fetchResult(String keywords, int page) throws Exception;

    protected void onSearchError(String keywords, int page, Exception e) {

    }


}
