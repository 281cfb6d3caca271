/*
 * Shows the files and folders shared by one external collaborator, either an enterprise or a user,
 * in a pull-to-refresh list, and lets that collaborator be marked or unmarked from the action bar.
 * onCreate reads the collaborator from the arguments and builds an ExternalDataObtainer whose
 * onResult hands each result to showItems; only network results also re-read the marked state and
 * redraw the mark icon. showItems and the loading timer use the adapter and page container that
 * createContentView creates, so onCreate, createContentView and onLoadData must run in that order.
 * Row taps, menus and multi-select actions go through one ItemEventProcesser, which reports
 * changes back through onItemsAdded, onItemsUpdated, onItemsRemoved and onBookMarkChanged.
 */
package com.cybezo.file.folderlist.folderpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionBarTitleClickHandler;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.framework.PageInterface;
import com.cybezo.base.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.IntentDispatcher;
import com.cybezo.file.R;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.file.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.file.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.file.folderlist.callback.IItemEventUpdate;
import com.cybezo.file.folderlist.common.ItemEventProcesser;
import com.cybezo.file.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.file.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.file.folderselect.SelectFolderGetInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Enterprise;
import com.cybezo.model.ObjectItem;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.file.IFileRouterService;
import com.cybezo.widget.view.CustomRefreshLayout;
import android.widget.TextView;
import com.cybezo.widget.view.PageContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollabExternalFolderFragment extends BaseFragment
        implements IBookMarkView, IItemEventUpdate, IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem>, SelectFolderGetInterface {
    /**
     * The collaborator whose folder is listed, read from the "external_coactor" argument. Wherever
     * both are checked, the enterprise is used before the user.
     */
    protected DataTypes.ExternalCoactor externalCoactor;
    ExternalDataObtainer dataObtainer;
    ItemEventProcesser itemEventProcesser;
    BookMarkPresenter bookMarkPresenter;
    /**
     * Built once in onCreate from the collaborator's space. buildMenuItems passes it on to build
     * the multi-select menus.
     */
    private SpaceLocation spaceLocation;
    CustomRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    PageContainer pageContainer;
    EmptyableListDelegationAdapter<Serializable> adapter;
    /**
     * Stays null until onActionBarReady gets a non-null manager, so every mark icon update checks
     * it first.
     */
    ActionLayoutManager actionLayoutManager3;

    @Override
    protected String getPageTitle() {
        // Also serves as the prefix of getStackTag.
        return CollabExternalFolderFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            externalCoactor = (DataTypes.ExternalCoactor) bundle.getSerializable("external_coactor");
        }
        // The space is the enterprise's when one is set and the user's otherwise. loadCachedFolder
        // and fetchRemoteFolder make the same choice, so cache reads and writes use the same key.
        spaceLocation = new SpaceLocation(externalCoactor.enterprise != null ? new SpaceType(externalCoactor.enterprise) : new SpaceType(externalCoactor.user));
        // Syncs the marked flag from BookMarkService before the action bar is built, so the first
        // mark icon is already right.
        refreshMarkedState();
        // The isFromLocalLibrary flag separates cached results from network results. Both are
        // shown, but only network results run fetchFinished.
        dataObtainer = new ExternalDataObtainer(this, externalCoactor) {
            @Override
            public void onResult(boolean isFromLocalLibrary, List<BaseItem> data) {
                showItems(data);
                // pageContainer is null until createContentView has run. Clearing the loading flag
                // here also makes the 300 ms timer in onLoadData return without showing an error.
                if (pageContainer != null) {
                    pageContainer.setIsLoading(false);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (!isFromLocalLibrary) {
                    fetchFinished(data);
                }
            }

            void fetchFinished(List<BaseItem> data) {
                refreshMarkedState();
                if (actionLayoutManager3 != null) {
                    actionLayoutManager3.updateAction(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled
                            : R.drawable.vector_action_general, Action.mark, "marked"));
                }
            }
        };
        // bookMarkPresenter is assigned inline, so the action bar's mark action and the processor
        // share one presenter.
        itemEventProcesser = new ItemEventProcesser(this, this);
        itemEventProcesser.setBookMarkPresenter(bookMarkPresenter = new BookMarkPresenter(this, this));
        itemEventProcesser.setCopyMoveProcessor(new ItemCopyMoveEventProcessor(this));
        itemEventProcesser.handleCreatedFile(getArguments());
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with no parent; the framework attaches the returned view.
        View v = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        refreshLayout = (CustomRefreshLayout) v.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        pageContainer = (PageContainer) v.findViewById(R.id.page_content);
        v.setBackgroundResource(R.color.page_background_default);
        // Pull-to-refresh reloads without the progress page. That path re-reads the marked state
        // and redraws the mark icon before it loads.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onLoadData(false, null);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        adapter = new EmptyableListDelegationAdapter<Serializable>() {
            @Override
            public boolean isEmpty() {
                // with the search row shown, a list holding only that row counts as empty
                return isSearchHidden() ? super.isEmpty() : getItems().size() <= 1;
            }
        };
        addDelegates(adapter);
        recyclerView.setAdapter(adapter);
        pageContainer.bindAdapter(adapter);
        // Blank page with the no-folder image and text, used when the adapter's isEmpty holds.
        // With the search row shown, one search row and two files give size 3, so the list is not
        // empty.
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_folder, getString(R.string.blank_folder)));
        return v;
    }

    @Override
    public void onLoadData(boolean showProgress, Bundle bundle) {
        super.onLoadData(showProgress, bundle);
        // The progress path hides the list behind the loading page. Both paths call startLoad with
        // true first, and the second argument follows showProgress.
        if (showProgress) {
            pageContainer.setIsLoading(true);
            recyclerView.setVisibility(View.GONE);
            dataObtainer.startLoad(true, true);
            // A timer for the loading page. If results arrive at 200 ms, onResult has already
            // cleared loading and the timer returns. If they arrive at 500 ms, the load error text
            // appears at 300 ms, and onResult then clears loading and shows the list at 500 ms.
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    // only when nothing arrived yet: an answer already shown stays
                    if (!pageContainer.isLoading()) {
                        return;
                    }
                    pageContainer.setIsLoading(false);
                    pageContainer.setEmptyDesc(getString(R.string.coshack_load_error_desc));
                    recyclerView.setVisibility(View.GONE);
                }
            }, 300);
        } else {
            // Same state refresh and icon update as fetchFinished, done before the load starts
            // instead of after it ends.
            refreshMarkedState();
            if (actionLayoutManager3 != null) {
                actionLayoutManager3.updateAction(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled
                        : R.drawable.vector_action_general, Action.mark, "marked"));
            }
            dataObtainer.startLoad(true, false);
        }
    }

    /**
     * Writes BookMarkService membership into the collaborator's enterprise or user object, and
     * isMarked later reads that flag. When neither is set, nothing changes.
     */
    private void refreshMarkedState() {
        if (externalCoactor.enterprise != null) {
            externalCoactor.enterprise.setMarked(BookMarkService.getInstance().containsEnterprise(externalCoactor.enterprise));
        } else if (externalCoactor.user != null) {
            externalCoactor.user.setMarked(BookMarkService.getInstance().containsUser(externalCoactor.user));
        }
    }

    @Override
    public void onActionBarReady(ActionLayoutManager mActionLayoutManager) {
        super.onActionBarReady(mActionLayoutManager);
        // A null manager is ignored. onSelectionChanged and onSelectModeChanged pass the stored
        // manager back in, so the whole parameter set is rebuilt and isMarked is read again each
        // time.
        if (mActionLayoutManager != null) {
            actionLayoutManager3 = mActionLayoutManager;
            // The title is the collaborator's name with a down-arrow icon. Tapping it goes back
            // through the activity's handleBackPressed, but only when the activity is a
            // PageInterface.
            mActionLayoutManager.setParams(ActionLayoutManager.Params.builder().title(externalCoactor.getName())
                    .titleClickListener(new ActionBarTitleClickHandler(mActionLayoutManager) {
                        @Override
                        public void onTitleClick(TextView titleTextView, View titleView) {
                            if (getActivity() != null && getActivity() instanceof PageInterface) {
                                ((PageInterface) getActivity()).handleBackPressed();
                            }
                        }
                    }).titleIcon(R.drawable.vector_arrow_down).titleClickable(true)
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add,"plus"))
                    .addAction(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled
                            : R.drawable.vector_action_general, Action.mark, "marked"))
                    .actionIconClickListener(new OnActionIconClickListener() {
                        @Override
                        public void onActionIconClick(View v, ActionIconBeen been) {
                            // Only the mark action does something; the add action is hidden on
                            // this page. The collaborator is marked, or unmarked when it is
                            // marked already.
                            if (been.action == Action.mark) {
                                // The label decides what the presenter does: delete_common_use
                                // while marked, set_as_common_use otherwise. The target is the
                                // enterprise when set, else the user. The outcome comes back
                                // through onBookMarkChanged.
                                bookMarkPresenter.handleMenuAction(externalCoactor.enterprise != null ? externalCoactor.enterprise : externalCoactor.user,
                                        getString(externalCoactor.isMarked() ? R.string.delete_common_use : R.string.set_as_common_use));
                            }
                        }
                    })
                    .build());
            mActionLayoutManager.setActionVisible(Action.add, false);
        }
    }

    /**
     * Protected, so a subclass can supply a different search row delegate.
     */
    protected SearchElementDelegate createSearchDelegate() {
        return new SearchElementDelegate(getActivity());
    }

    /**
     * The search delegate is registered before the file item delegate. The file delegate gets two
     * listeners: one for the row and one for the item menu.
     */
    protected void addDelegates(ListDelegationAdapter adapter) {
        SearchElementDelegate delegate = createSearchDelegate();
        delegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View v, SearchElement item, int position) {
                // Search is not offered here: the row only tells so.
                IntentDispatcher.dispatchTakeItDialog(getActivity(), item);
            }
        });
        adapter.addDelegate(delegate);
        FileItemDelegate fileItemDelegate = new FileItemDelegate(getActivity());
        adapter.addDelegate(fileItemDelegate);
        // A row opens its folder or previews its file; the more button opens the item's menu.
        fileItemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem item, int position) {
                // Folders open through the router service registered at IFileRouterService.PATH,
                // with an empty string, a fresh Bundle and true. Files are previewed, and any
                // other item type is ignored.
                if (item instanceof FolderItem) {
                    ((IFileRouterService) ARouter.getInstance().build(IFileRouterService.PATH).navigation())
                            .gotoFolderDetail(CollabExternalFolderFragment.this, (FolderItem) item, "", new Bundle(), true);
                } else if (item instanceof FileItem) {
                    itemEventProcesser.previewItem((FileItem) item);
                }
            }
        });
        fileItemDelegate.setItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem item, int position) {
                itemEventProcesser.openOperateMenu(item);
            }
        });
    }

    /**
     * Builds a fresh row list each time. Three items give four rows, with the search row at index
     * 0 and the three items after it in sorted order. Null or empty input gives the search row
     * alone, which isEmpty counts as empty.
     */
    private void showItems(List<BaseItem> items) {
        List<Serializable> files = new ArrayList<Serializable>();
        // When shown, the search row is always at index 0. Code elsewhere relies on this: the empty
        // check treats one row as empty.
        if (!isSearchHidden()) {
            files.add(new SearchElement(getContext().getString(R.string.search_files), R.drawable.vc_sort));
        }
        if (items != null && !items.isEmpty()) {
            // Collections.sort reorders the passed list in place, so the caller's list ends up
            // sorted by the user's file sort setting.
            Collections.sort(items, SettingProvider.getFileSort());
            files.addAll(items);
        }
        // Replaces every row at once.
        adapter.setItems(files);
    }


    @Override
    public void onBookMarkChanged(final IBookMarkBean bookMarkBean, boolean isMarked) {
        // Posted to the UI thread because adapter notifications must run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bookMarkBean instanceof BaseItem) {
                    // The lookup relies on equals. A result of -1 (absent) is skipped.
                    int position = adapter.getItems().indexOf(bookMarkBean);
                    if (position >= 0) {
                        adapter.notifyItemChanged(position);
                    }
                } else if ((bookMarkBean instanceof User) || (bookMarkBean instanceof Enterprise)) {
                    if (actionLayoutManager3 != null) {
                        actionLayoutManager3.updateAction(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    @Override
    public void onSelectionChanged() {
        // Rebuilds the action bar from scratch with the stored manager.
        onActionBarReady(actionLayoutManager3);
    }

    @Override
    public void onSelectModeChanged(boolean isSelectMode) {
        onActionBarReady(actionLayoutManager3);
    }

    @Override
    public MenuItemBean[] buildMenuItems(List<BaseItem> selectedItems) {
        return itemEventProcesser.buildMultiSelectMenus(spaceLocation, selectedItems);
    }

    @Override
    public void updateMenu(MenuItemBean menuItemBean, List<BaseItem> selectedItems) {
        // The action is chosen by comparing the menu text with the localized delete, copy and move
        // strings; any other text does nothing. Copy passes the selection list itself, while move
        // passes a copy of it.
        if (getString(R.string.delete).equals(menuItemBean.text)) {
            itemEventProcesser.deleteItems(selectedItems);
        } else if (getString(R.string.copy).equals(menuItemBean.text)) {
            ItemCopyMoveEventProcessor.copyItems(this, selectedItems);
        } else if (getString(R.string.move).equals(menuItemBean.text)) {
            ItemCopyMoveEventProcessor.moveItems(this, new ArrayList<BaseItem>(selectedItems));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base class has handled the result.
        itemEventProcesser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemsAdded(BaseItem... baseItems) {
        // Added items are not run through the file sort that showItems applies.
        for (BaseItem item : baseItems) {
            // Items are added on the calling thread, unlike onItemsUpdated, which posts to the UI
            // thread.
            adapter.addItems(Collections.<Serializable>singletonList(item));
        }
    }

    @Override
    public void onItemsUpdated(final BaseItem... baseItems) {
        // Null or empty input returns before anything is posted.
        if (baseItems == null || baseItems.length <= 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BaseItem item : baseItems) {
                    adapter.updateItem(item);
                }
            }
        });
    }

    @Override
    public void onItemsRemoved(BaseItem... baseItems) {
        // Removal matches by equals. Items not in the list are skipped, and each successful
        // removal triggers its own full notifyDataSetChanged.
        for (BaseItem item : baseItems) {
            if (adapter.getItems().remove(item))
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    @NonNull
    public String getStackTag() {
        // With a collaborator whose id is 42, the tag is "CollabExternalFolderFragment_42".
        // Without a collaborator, the base class tag is used.
        if (externalCoactor == null) {
            return super.getStackTag();
        } else {
            return getPageTitle() + "_" + externalCoactor.getId();
        }
    }

    public ItemEventProcesser getItemEventProcesser() {
        return itemEventProcesser;
    }

    @Override
    public boolean isSearchHidden() {
        // Always false here, so showItems always adds the search row and isEmpty uses the one-row
        // rule.
        return false;
    }

    /**
     * Kept static and abstract: the anonymous subclass in onCreate supplies onResult and gets the
     * fragment through it. Library loads read the local cache, and network loads fetch the folder
     * and then refresh that cache.
     */
    private static abstract class ExternalDataObtainer extends TaskDataObtainer<List<BaseItem>> {
        DataTypes.ExternalCoactor externalCoactor;
        protected Sort<BaseItem> sort;

        public ExternalDataObtainer(BasePageInterface pageInterface, DataTypes.ExternalCoactor externalCoactor) {
            super(pageInterface);
            this.externalCoactor = externalCoactor;
        }

        @Override
        public List<BaseItem> loadFromLibrary() {
            return loadCachedFolder();
        }

        @Override
        public List<BaseItem> loadFromNetwork() throws Exception {
            return fetchRemoteFolder();
        }

        public List<BaseItem> loadCachedFolder() {
            return FileFolderService.getInstance().getCollabExternalFolder(externalCoactor.enterprise != null ? new SpaceType(externalCoactor.enterprise) : new SpaceType(externalCoactor.user));
        }

        public List<BaseItem> fetchRemoteFolder() throws Exception {
            DataTypes.FolderItemBundle folderItemBundle = null;
            try {
                // Sends the enterprise id or 0, and the user id or 0, so only the set side of the
                // collaborator carries a real id. A failed request is passed to reportError and
                // the method returns null.
                folderItemBundle = NetEngine.request(FileFolderApi.getExternalEnterpriseFolderItems(externalCoactor.enterprise != null ? externalCoactor.enterprise.id : 0
                        , externalCoactor.user != null ? externalCoactor.user.getId() : 0)).fetchSync();
            } catch (Exception e) {
                reportError(e);
            }
            if (folderItemBundle != null) {
                List<BaseItem> data = folderItemBundle.getItems();
                // external items are cached as root-level entries
                for (final BaseItem item : data
                        ) {
                    item.parent_folder_id = 0;
                }
                // Stored under the same SpaceType key that loadCachedFolder reads, so the next
                // cached load returns these items.
                FileFolderService.getInstance().updateExternalCollabCache(data, externalCoactor.enterprise != null ? new SpaceType(externalCoactor.enterprise) : new SpaceType(externalCoactor.user));
                return data;
            }
            return null;
        }
    }

    /**
     * Applies the same empty rule as the adapter in createContentView, but reads isSearchHidden
     * through the held fragment. With the search row shown, a list holding just that row is empty.
     * With it hidden, the base class rule applies.
     */
    static class SearchRowAdapter extends EmptyableListDelegationAdapter<Serializable> {
        final CollabExternalFolderFragment fragment;

        SearchRowAdapter(CollabExternalFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean isEmpty() {
            // with the search row shown, a list holding only that row counts as empty
            return fragment.isSearchHidden() ? super.isEmpty() : getItems().size() <= 1;
        }
    }

    /**
     * Does the same work as the runnable in onBookMarkChanged, reading the fragment's adapter and
     * action bar manager directly. It must run after createContentView and on the UI thread,
     * because it notifies the adapter.
     */
    static class BookMarkChangedTask implements Runnable {
        final CollabExternalFolderFragment fragment;
        final IBookMarkBean bean;

        BookMarkChangedTask(CollabExternalFolderFragment fragment, IBookMarkBean bean) {
            this.fragment = fragment;
            this.bean = bean;
        }

        @Override
        public void run() {
            if (this.bean instanceof BaseItem) {
                int position = fragment.adapter.getItems().indexOf(this.bean);
                // -1 means not listed, so it is skipped.
                if (position >= 0) {
                    fragment.adapter.notifyItemChanged(position);
                }
            } else if ((this.bean instanceof User) || (this.bean instanceof Enterprise)) {
                if (fragment.actionLayoutManager3 != null) {
                    fragment.actionLayoutManager3.updateAction(new ActionIconBeen(fragment.externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
                }
            }
        }
    }

    /**
     * Updates each given item in array order through adapter.updateItem, like the runnable in
     * onItemsUpdated. It has no empty check of its own, and an empty array simply does nothing.
     */
    static class ItemsUpdatedTask implements Runnable {
        final CollabExternalFolderFragment fragment;
        final BaseItem[] items;

        ItemsUpdatedTask(CollabExternalFolderFragment fragment,BaseItem[] items) {
            this.fragment = fragment;
            this.items = items;
        }

        @Override
        public void run() {
            for (BaseItem item : items) {
                fragment.adapter.updateItem(item);
            }
        }
    }
}
