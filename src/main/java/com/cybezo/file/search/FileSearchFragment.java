/*
 * Runs a file search page whose results can also include departments, enterprises and users.
 * onCreate reads an optional space location and builds the item-event presenter, with copy/move
 * and offline processors, plus the bookmark presenter. The search core fetches each page through
 * SearchRequestManager and keeps a server search id in searchUuid; reportSearchClick later needs
 * that id to log result clicks. setupAdapter registers three row delegates, each with bind, click
 * and inflate hooks. Item, bookmark and offline callbacks find the matching rows in the adapter
 * and refresh or remove them.
 */
package com.cybezo.file.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.api.LogApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.DelegateViewInflateFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.listfilter.FilterList;
import com.cybezo.ext.listfilter.IListMatcher;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.file.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.file.folderlist.callback.IItemEventUpdate;
import com.cybezo.file.folderlist.home.ExternalCoactorItemDelegate;
import com.cybezo.file.folderlist.home.ExternalCoactorItemHolderV2;
import com.cybezo.file.folderlist.offline.IOfflineEventView;
import com.cybezo.file.folderlist.offline.OfflineEventPresenter;
import com.cybezo.file.space.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.file.space.holder.DepartmentSpaceHolderV2;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Enterprise;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.searchItem.SimpleSearchResult;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.target.SimpleNetCallBack;
import com.cybezo.service.file.IFolderListService;
import com.cybezo.service.search.BaseSearchableAdapter;
import com.cybezo.service.search.ISearchPageInterface;
import com.cybezo.service.search.SearchRequestManager;
import com.cybezo.service.search.common.BaseSearchCore;
import com.cybezo.service.search.common.SearchBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSearchFragment extends SearchBaseFragment implements IBookMarkView, IItemEventUpdate, IOfflineEventView, ISearchPageInterface {
    /**
     * Created in onCreate. It receives activity results and has row events bound through
     * bindEvent, so every delegate depends on it existing before rows are inflated.
     */
    RedirectorItemEventPresenter itemEventPresenter;
    /**
     * Taken from the "spaceLocation" argument and null when no arguments were given. It decides
     * which folder the search is scoped to and whether non-file results are mixed in.
     */
    private SpaceLocation spaceLocation;
    BookMarkPresenter bookMarkPresenter;

    /**
     * Serves both as an event processor and as a listener registered under the page title.
     * onDestroy must unregister it with that same title.
     */
    private OfflineEventPresenter offlineEventPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            spaceLocation = (SpaceLocation) bundle.getSerializable("spaceLocation");
        // The presenter must exist before processors are added. The offline presenter is assigned
        // inline so that the register call on the next line can use it.
        itemEventPresenter = new RedirectorItemEventPresenter(this, this);
        itemEventPresenter.addEventProcessor(new ItemCopyMoveEventProcessor(this));
        itemEventPresenter.addEventProcessor(offlineEventPresenter = new OfflineEventPresenter(this, this));
        offlineEventPresenter.register(getPageTitle());
        bookMarkPresenter = new BookMarkPresenter(this, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate and uses the same page-title key.
        offlineEventPresenter.unregister(getPageTitle());
    }

    /**
     * A missing location gives -1, and that value goes straight to searchFiles as the folder id.
     */
    protected long getLocationFolderId() {
        return spaceLocation != null ? spaceLocation.getFolderId() : -1;
    }

    /**
     * Only a positive folder id counts. For example, a location with folder id 0 is treated as
     * unscoped, so departments and coactors are searched as well, while searchFiles receives 0 as
     * the folder.
     */
    protected boolean hasFolderLocation() {
        return spaceLocation != null && spaceLocation.getFolderId() > 0;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the presenter's processors can finish flows they started, such as copy/move
        // pickers.
        itemEventPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult fetchResult(String query, int page) throws Exception {
                // A new search session starts on the first page or when the query changes. Page 3
                // of "report" keeps the old uuid. Typing "reports" after "report" clears it, so
                // the server starts a new session.
                if (page <= 1 || !TextUtils.equals(searchKeywords, query)) {
                    searchUuid = null;
                    searchKeywords = query;
                }
                // Tracked once per fetched page, so load-more pages are counted too.
                AnalysisManager.trackEvent(getContext(), EventType.Send_FILE_Search);

                // A null searchUuid asks for a new session. The returned uuid is stored and reused
                // for the following pages of the same query.
                DataTypes.SearchResultBundle searchResultBundle = SearchRequestManager.searchFiles(query, page, getLocationFolderId(), searchUuid);
                searchResultBundle.keywords = query;
                searchUuid = searchResultBundle.uuid;
                // With no folder scope, the page becomes a mixed list: departments first, then
                // enterprises and users wrapped as ExternalCoactor, then file items.
                if (!hasFolderLocation()) {
                    // departments, enterprises and users are listed before the files
                    DataTypes.DepartmentSearchBundle departmentNetResult = SearchRequestManager.searchDepartments(query);
                    List<Object> result = new ArrayList<>();
                    if (departmentNetResult != null) {
                        if (departmentNetResult.departments != null)
                            result.addAll(departmentNetResult.departments);
                        if (departmentNetResult.enterprises != null)
                            for (Enterprise enterprise : departmentNetResult.enterprises)
                                result.add(new DataTypes.ExternalCoactor(enterprise, null));
                        if (departmentNetResult.users != null)
                            for (User user : departmentNetResult.users)
                                result.add(new DataTypes.ExternalCoactor(null, user));
                    }
                    if (searchResultBundle.items != null)
                        result.addAll(searchResultBundle.items);
                    // Paging follows the file results only. The department search runs again with
                    // the same query on every page.
                    SimpleSearchResult adapterNetResult = new SimpleSearchResult<>(query, result);
                    adapterNetResult.setPageCount(searchResultBundle.pageCount());
                    adapterNetResult.setPageNumber(searchResultBundle.pageNumber());
                    return adapterNetResult;
                }
                //SearchResultBundle 实现了 ISearchResult 接口，所以类型安全也是安全的
                return searchResultBundle;
            }

            @Override
            protected void onLoadingChanged(boolean isLoadingMore, boolean isRefreshed) {
                // The full-page loading state is shown only for a plain first load, not for
                // load-more or pull-to-refresh.
                if (!isLoadingMore && !isRefreshed)
                    setPageLoading(true);
            }

            @Override
            protected void onPageUpdated(String query, int start, int length) {
                // After any page update, the refresh state is turned on when the adapter is
                // missing or empty and off otherwise. The page-loading state is always cleared.
                if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                    setRefreshing(true);
                } else {
                    setRefreshing(false);
                }
                setPageLoading(false);
            }

            @Override
            protected void onSearchError(String query, int pageNum, Exception e) {
                handleException(e);
            }
        };
    }

    @Override
    protected void setupAdapter(@NonNull final BaseSearchableAdapter adapter) {
        Context context = getContext();
        // File rows load their thumbnail at bind time and get item events bound when their view is
        // created.
        FileSearchItemDelegate itemDelegate = new FileSearchItemDelegate(context);
        itemDelegate.setViewBindFilter(new DelegateViewBindFilter<SearchItem>() {
            @Override
            public void onBindView(SearchItem data, int position, RecyclerView.ViewHolder viewHolder) {
                // The content holder sits inside a swipe holder, so it is unwrapped before the
                // thumbnail is loaded.
                if (viewHolder instanceof SwipeViewHolder) {
                    SwipeViewHolder swipeViewHolder = (SwipeViewHolder) viewHolder;
                    if (swipeViewHolder.contentHolder instanceof FileSearchInfoHolder) {
                        ((FileSearchInfoHolder) swipeViewHolder.contentHolder).loadThumbnail(data.getItem());
                    }
                }
            }
        });
        itemDelegate.setOnItemClickListener(new ItemClickListener<SearchItem>() {
            @Override
            public void onItemClick(View view, SearchItem data, int position) {
                BaseItem item = data.getItem();
                // Folders open in the folder browser through the router service. Files open in a
                // preview through the event presenter. Any other item type opens nothing but is
                // still reported.
                if (item instanceof FolderItem) {
                    IFolderListService provider = (IFolderListService) ARouter.getInstance().build("/folderlist/service/FolderListService").navigation();
                    provider.gotoSimpleFolderBrowser(getBaseActivity(), new SpaceLocation((FolderItem) item), "");
                } else if (item instanceof FileItem) {
                    itemEventPresenter.previewFile((FileItem) item, false);
                }
                // The click source is "tag" when the result matched through highlighted tags and
                // "search" otherwise. The position is zero-based here.
                reportSearchClick(CollectionUtils.isCollectionEmpty(data.highlighted_tags) ? "search" : "tag", position, item.getItemTypedId());
            }
        });
        itemDelegate.setViewInflateFilter(new DelegateViewInflateFilter() {

            @Override
            public void onViewCreate(RecyclerView.ViewHolder itemHolder) {
                if (itemHolder instanceof FileSearchInfoHolder) {
                    itemEventPresenter.bindEvent(itemHolder);
                }
            }
        });
        adapter.addDelegate(itemDelegate);
        // Department rows show the server-highlighted name when present. Clicking one opens that
        // department's space.
        DepartmentSpaceItemDelegate departmentSpaceItemDelegate = new DepartmentSpaceItemDelegate(context);
        departmentSpaceItemDelegate.setViewBindFilter(new DelegateViewBindFilter<Department>() {
            @Override
            public void onBindView(Department data, int position, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof SwipeViewHolder) {
                    SwipeViewHolder swipeViewHolder = (SwipeViewHolder) viewHolder;
                    if (swipeViewHolder.contentHolder instanceof DepartmentSpaceHolderV2) {
                        // Without a highlighted name, the holder keeps the name it bound itself.
                        if (!TextUtils.isEmpty(data.hightlight_name))
                            ((DepartmentSpaceHolderV2) swipeViewHolder.contentHolder).showName(SpannableHelper.fromHighlight(data.hightlight_name));
                    }
                }
            }
        });
        departmentSpaceItemDelegate.setOnItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department data, int position) {
                IFolderListService provider = (IFolderListService) ARouter.getInstance().build("/folderlist/service/FolderListService").navigation();
                provider.gotoSimpleFolderBrowser(getBaseActivity(), new SpaceLocation(data), "");
                reportSearchClick("department", position, "department_" + data.getId());
            }
        });

        departmentSpaceItemDelegate.setViewInflateFilter(new DelegateViewInflateFilter() {

            @Override
            public void onViewCreate(RecyclerView.ViewHolder itemHolder) {
                if (itemHolder instanceof DepartmentSpaceHolderV2) {
                    itemEventPresenter.bindEvent(itemHolder);
                }
            }
        });
        adapter.addDelegate(departmentSpaceItemDelegate);
        ExternalCoactorItemDelegate coactorSpaceItemDelegate = new ExternalCoactorItemDelegate(context);
        coactorSpaceItemDelegate.setViewBindFilter(new DelegateViewBindFilter<DataTypes.ExternalCoactor>() {
            @Override
            public void onBindView(DataTypes.ExternalCoactor data, int position, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof SwipeViewHolder) {
                    SwipeViewHolder swipeViewHolder = (SwipeViewHolder) viewHolder;
                    if (swipeViewHolder.contentHolder instanceof ExternalCoactorItemHolderV2) {
                        // Enterprise is checked before user, because each coactor built in
                        // fetchResult holds only one of the two.
                        if (data.enterprise != null) {
                            if (!TextUtils.isEmpty(data.enterprise.hightlight_name))
                                ((ExternalCoactorItemHolderV2) swipeViewHolder.contentHolder).setName(SpannableHelper.fromHighlight(data.enterprise.hightlight_name));
                        } else if (data.user != null) {
                            if (!TextUtils.isEmpty(data.user.hightlight_name))
                                ((ExternalCoactorItemHolderV2) swipeViewHolder.contentHolder).setName(SpannableHelper.fromHighlight(data.user.hightlight_name));
                        }
                    }
                }
            }
        });
        coactorSpaceItemDelegate.setOnItemClickListener(new ItemClickListener<DataTypes.ExternalCoactor>() {

            @Override
            public void onItemClick(View view, DataTypes.ExternalCoactor data, int position) {
                IFolderListService provider = (IFolderListService) ARouter.getInstance().build("/folderlist/service/FolderListService").navigation();
                // The coactor's space is opened through a SpaceType built from it. The click is
                // logged with the same "department" type and id prefix that department rows use.
                provider.gotoSimpleFolderBrowser(getBaseActivity(), new SpaceLocation(new SpaceType(data)), "");
                reportSearchClick("department", position, "department_" + data.getId());
            }
        });
        coactorSpaceItemDelegate.setViewInflateFilter(new DelegateViewInflateFilter() {

            @Override
            public void onViewCreate(RecyclerView.ViewHolder itemHolder) {
                if (itemHolder instanceof ExternalCoactorItemHolderV2) {
                    itemEventPresenter.bindEvent(itemHolder);
                }
            }
        });
        adapter.addDelegate(coactorSpaceItemDelegate);
    }

    @Override
    public void onItemsAdded(BaseItem... datas) {

    }

    /**
     * For each changed item, the first SearchItem wrapping an equal item has its data replaced on
     * the calling thread. The adapter refresh is posted to the UI thread, and items with no
     * matching row are ignored.
     */
    @Override
    public void onItemsUpdated(BaseItem... datas) {
        final BaseSearchableAdapter adapter = getAdapter();
        List<Object> nodes = adapter.getItems();
        for (BaseItem data : datas) {
            final SearchItem item = FilterList.find(nodes, new IListMatcher<Object>() {
                @Override
                public boolean match(Object node) {
                    // Matching relies on BaseItem.equals, not on object identity, so an updated
                    // copy of an item still finds its row.
                    return node instanceof SearchItem && data.equals(((SearchItem) node).getItem());
                }
            });
            if (item != null) {
                item.setItem(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateItem(item);
                    }
                });
            }
        }
    }

    /**
     * The row is looked up on the calling thread, but its index is looked up again inside the UI
     * runnable. That way the removal and notifyItemRemoved use the position the list has at that
     * moment.
     */
    @Override
    public void onItemsRemoved(BaseItem... datas) {
        final BaseSearchableAdapter adapter = getAdapter();
        for (BaseItem data : datas) {
            final SearchItem item = FilterList.find(adapter.getItems(), new IListMatcher<Object>() {
                @Override
                public boolean match(Object node) {
                    return node instanceof SearchItem && data.equals(((SearchItem) node).getItem());
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int index = adapter.getItems().indexOf(item);
                    // Skips rows that are no longer in the list when the runnable runs.
                    if (index >= 0) {
                        adapter.getItems().remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }
            });
        }
    }

    /**
     * The server session id of the current search, paired with the query it belongs to. While it
     * is null or empty, reportSearchClick sends nothing.
     */
    String searchUuid;
    String searchKeywords;

    @Override
    public void search(String keywords) {
        getSearchCore().searchFirstPage(keywords);
    }

    /**
     * Linear scan returning the position of the first SearchItem whose wrapped item equals the
     * argument, or -1. The offline callbacks use it to find rows to redraw.
     */
    public int indexOfItem(BaseItem item) {
        List<Object> nodes = getAdapter().getItems();
        for (int i = 0; i < nodes.size(); i++) {
            Object node = nodes.get(i);
            if (node instanceof SearchItem && ((SearchItem) node).getItem().equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBookMarkChanged(IBookMarkBean bean, boolean isReverse) {
        // Bookmarked items go through the normal update path. Departments and coactors are found
        // by indexOf on the bean itself, so the bean must equal the list element.
        if (bean instanceof BaseItem) {
            onItemsUpdated((BaseItem) bean);
        } else if (bean instanceof Department
                || bean instanceof DataTypes.ExternalCoactor) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseSearchableAdapter adapter = getAdapter();
                    int index = adapter.getItems().indexOf(bean);
                    if (index >= 0)
                        adapter.notifyItemChanged(index);
                }
            });

        }
    }


    /**
     * Logs a "search_click" action against the current searchUuid. The position is made one-based,
     * so the third row, position 2, is sent as item_position 3. The request is enqueued with a
     * SimpleNetCallBack, and nothing here reads its result.
     */
    private void reportSearchClick(String type, int position, String fileHash) {
        if (TextUtils.isEmpty(searchUuid)) {
            return;
        }
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("item_from", type);
        paraMap.put("item_position", position + 1);
        NetEngine.request(LogApi.logAction(searchUuid, "search_click", fileHash, paraMap)).enqueue(new SimpleNetCallBack());
    }

    /**
     * Each offline state change redraws the row of the affected file so it shows the new state.
     * Files that are not among the results are ignored.
     */
    @Override
    public void onOfflineCanceled(NewOfflineItem item) {
        int index = indexOfItem(item.fileItem);
        if (index >= 0)
            getAdapter().notifyItemChanged(index);
    }

    @Override
    public void onOfflineStarted(NewOfflineItem item) {
        int index = indexOfItem(item.fileItem);
        if (index >= 0)
            getAdapter().notifyItemChanged(index);
    }

    @Override
    public void onOfflineSucceed(NewOfflineItem item) {
        int index = indexOfItem(item.fileItem);
        if (index >= 0)
            getAdapter().notifyItemChanged(index);
    }

    @Override
    public void onOfflineFailed(NewOfflineItem item, Exception e) {
        int index = indexOfItem(item.fileItem);
        if (index >= 0)
            getAdapter().notifyItemChanged(index);
    }

}
