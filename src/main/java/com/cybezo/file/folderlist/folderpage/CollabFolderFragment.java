/*
 * Shows the collaboration space as a list of folders, with a search row, an action bar for
 * creating folders and bookmarking the space, and multi-select menus for delete, copy and move.
 * Items come through a FolderDataObservable, which serves cached collab folders or network pages.
 * Each network page also rewrites the cache, the stored bookmark count and the space's item count,
 * and the list reaches the adapter on the fragment's scheduler. The mark flag on spaceType is read
 * or written by onCreate, onLoadData, onBookMarkChanged and the action bar. Every item action goes
 * through one ItemEventProcesser, which holds the bookmark presenter and the copy-move processor.
 */
package com.cybezo.file.folderlist.folderpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.api.CollabApi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.file.R;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.file.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.file.folderlist.adapters.delegates.CollabFolderItemDelegate;
import com.cybezo.file.folderlist.common.FileListNewFragment;
import com.cybezo.file.folderlist.common.FolderDataObservable;
import com.cybezo.file.folderlist.common.ItemEventProcesser;
import com.cybezo.file.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.file.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.file.space.anim.DropdownMenuMaker;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.file.IFileRouterService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list page, the bookmark view and the multi-select menu and select view, so the
 * presenters built in onCreate call back into this instance.
 */
public class CollabFolderFragment extends FileListNewFragment implements IBookMarkView, IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem> {
    /**
     * Carries the mark flag shown on the bookmark icon and the item count taken from the latest
     * network page.
     */
    protected SpaceType spaceType = new SpaceType(SpaceType.Type.collab_space);
    /**
     * Built from spaceType and passed as the target when creating folders, searching and building
     * multi-select menus.
     */
    protected SpaceLocation spaceLocation = new SpaceLocation(spaceType);
    ItemEventProcesser eventProcesser;
    BookMarkPresenter bookMarkPresenter;
    private ItemCopyMoveEventProcessor copyMoveEventProcessor;
    /**
     * Stays null until onActionBarReady gets a manager, so every icon update checks it first.
     */
    ActionLayoutManager actionLayoutManager4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mark state before the action bar is built, so its first bookmark icon matches
        // the stored bookmarks.
        spaceType.setMarked(BookMarkService.getInstance().containsType(BookMarkType.collab));
        eventProcesser = new ItemEventProcesser(this, this);
        // The presenter is kept in its own field as well, because the bookmark action calls it
        // directly.
        eventProcesser.setBookMarkPresenter(bookMarkPresenter = new BookMarkPresenter(this, this));
        copyMoveEventProcessor = new ItemCopyMoveEventProcessor(this);
        eventProcesser.setCopyMoveProcessor(copyMoveEventProcessor);
        // Runs last, after both processors are attached, because it may need them for a file
        // passed in the arguments.
        eventProcesser.handleCreatedFile(getArguments());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        // The empty and error pages use the same picture and differ only in their text.
        pageContainer.setEmptyPage(createBlankView(R.drawable.vector_blank_no_folder, getString(R.string.blank_folder)));
        pageContainer.setErrorPage(createBlankView(R.drawable.vector_blank_no_folder, getString(R.string.exception_collabs_info_failure)));
        return view;
    }

    @Override
    public void onLoadData(boolean isFirstLoad, Bundle savedInstanceState) {
        super.onLoadData(isFirstLoad, savedInstanceState);
        // A first load shows cached items at once and asks the network 300 ms later, so the
        // spinner covers the gap.
        if (isFirstLoad) {
            showLoading();
            onLoadStateChanged(true, true);
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    onLoadStateChanged(true, false);
                }
            }, 300L);
        } else {
            // Later loads re-read the mark state, since the bookmark may have changed while the
            // page was hidden, then go straight to the network.
            spaceType.setMarked(BookMarkService.getInstance().containsType(BookMarkType.collab));
            if (actionLayoutManager4 != null)
                actionLayoutManager4.updateAction(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
            onLoadStateChanged(true, false);
        }
    }

    @Override
    protected void setupDelegates(ArrayList<AdapterDelegate> delegates) {
        Context context = getContext();
        assert context != null;
        CollabFolderItemDelegate mainDelegate = new CollabFolderItemDelegate(context);
        // The delegate's rows report taps to its own item listener.
        mainDelegate.setItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                // Taps on rows that are not folders do nothing.
                if (item instanceof FolderItem) {
                    UserInfo info = AppDataCache.getUserInfo();
                    // Only enterprises with the new collab view record the folder as recent.
                    if (info.getEnterprise() != null && info.getEnterprise().is_new_collab_view_enabled) {
                        // A one-off request on the io scheduler; its result and errors go to a
                        // SimpleObserver, and opening the folder below does not wait for it.
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> observableEmitter) {
                                try {
                                    DataTypes.SimpleResponse response = NetEngine.request(CollabApi.markRecentCollabFolder(item.id)).fetchSync();
                                    observableEmitter.onNext(response.success);
                                } catch (Exception e) {
                                    observableEmitter.onError(e);
                                }
                            }
                        }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver());
                    }
                    // The folder opens whether or not the recent-folder request was sent.
                    IFileRouterService fileRouterService = (IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation();
                    fileRouterService.gotoFolderDetail(CollabFolderFragment.this, (FolderItem) item, "", new Bundle(), true);
                }
            }
        });
        // The row's swipe buttons (common use, share) are handled as the item's menu entries.
        mainDelegate.setSwipeMenuClickListener(new OnSwipeMenuClickListener<BaseItem>() {
            @Override
            public void onMenuClick(BaseItem item, View view, MenuItemBean bean, int position, Point absPoint) {
                // The swipe entry is matched by its text, the same way the multi-select menus are
                // matched.
                buildAdapter().handleItemMenuClick(item, bean.text);
            }
        });
        delegates.add(mainDelegate);
        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(getContext());
        searchElementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement item, int position) {
                // Searches within the collaboration space.
                CybezoRedirector.openSearchFileFolder(CollabFolderFragment.this, spaceLocation);
            }
        });
        delegates.add(searchElementDelegate);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh, boolean isFromCache) {
        new FolderDataObservable() {
            @Override
            public List<? extends BaseItem> loadCache() {
                return FileFolderService.getInstance().getCollaberInternalFolder();
            }

            @Override
            public DataTypes.BaseItems loadFromNet(int offset, int limit) throws Exception {
                DataTypes.CollaberItemBundle response = NetEngine.request(FileFolderApi.getCollabItems(offset, limit)).fetchSync();
                // Network items are collab roots, so their parent id is forced to 0 before caching
                // and display.
                for (BaseItem baseItem : response.getItems()) {
                    baseItem.parent_folder_id = 0;
                }

                BookMarkService service = BookMarkService.getInstance();
                List<BookMarkItem> items = service.queryByType(BookMarkType.collab);
                // Only the first collab bookmark gets the new child count; with no collab
                // bookmark, nothing is written back.
                if (items != null && !items.isEmpty()) {
                    BookMarkItem collabBookMark = items.get(0);
                    collabBookMark.setCollab(new BookMarkItem.Data(response.children_count));
                    service.replace(items);
                }
                spaceType.setItemCount(response.children_count);
                // Replaces the cached collab folders with this page, so the next cache load shows
                // it.
                FileFolderService.getInstance().updateCollabInternalCache(response.getItems());
                return response;
            }
        }.load(isRefresh, isFromCache)
                .map(new Function<List<? extends BaseItem>, List<? extends BaseItem>>() {
                    @Override
                    public List<? extends BaseItem> apply(List<? extends BaseItem> data) {
                        // Cached items get the same zero parent id as network items; network data
                        // already has it.
                        if (isFromCache) {
                            for (BaseItem item : data) {
                                item.parent_folder_id = 0;
                            }
                        }
                        return data;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(CustomScheduler.create(this))
                .subscribe(new SimpleObserver() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        handleItems((List<? extends BaseItem>) o);
                    }

                    void handleItems(List<? extends BaseItem> items) {
                        super.onNext(items);
                        getAdapter().setItems(items, false);
                        // An empty result switches to the empty page through showEmptyOrContent;
                        // otherwise the loading state is closed.
                        if (getAdapter().isEmpty())
                            showEmptyOrContent();
                        else
                            finishLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        com.cybezo.common.logger.Logger.printStackTrace(e);
                        // Falls back to the error page or the current content, and a toast reports
                        // the failed load either way.
                        showErrorOrContent();
                        MessageToast.showResText(activity, R.string.exception_collabs_info_failure);

                    }
                });
    }

    /**
     * Sets up the action bar: title with drop-down, add action and bookmark action.
     */
    @Override
    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {
        if (actionLayoutManager != null) {
            this.actionLayoutManager4 = actionLayoutManager;
            actionLayoutManager.setParams(ActionLayoutManager.Params.builder()
                    .titleIcon(R.drawable.vector_arrow_down)
                    .title(getString(R.string.collab_about_me))
                    .titleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // The drop-down of places to go to, this space first and marked;
                            // a pick is posted as a GoToEvent.
                            ArrayList<Serializable> places = new ArrayList<>();
                            places.add(spaceLocation);
                            places.add(new SpaceType(SpaceType.Type.personal_space));
                            UserInfo userInfo = AppDataCache.getUserInfo();
                            // The department space is offered only to non-personal users whose
                            // department status is not 0, so the list holds 2 or 3 places.
                            if (userInfo != null && !userInfo.isPersonal_user() && userInfo.getSpaceDepartmentStatus() != 0) {
                                places.add(new SpaceType(SpaceType.Type.department_space));
                            }
                            DropdownMenuMaker.getInstance().showGoToPageSelect(getBaseActivity(), getChildFragmentManager(), places.size(), places, null);

                        }
                    })
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addAction(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"))
                    .actionIconClickListener(new OnActionIconClickListener() {
                        @Override
                        public void onActionIconClick(View view, ActionIconBeen item) {
                            // Icons are told apart by the title strings given to their
                            // ActionIconBeen, "plus" and "marked".
                            if ("plus".equals(item.title)) {
                                // A new folder in the collaboration space.
                                eventProcesser.createNewFolder(spaceLocation, false);
                            } else if ("marked".equals(item.title)) {
                                bookMarkPresenter.onBookMarkClicked(getContext(), spaceType);
                            }
                        }
                    })
                    .build());
            // The add icon is added above but is disabled each time the bar is built.
            actionLayoutManager.setActionEnabled(Action.add, false);
        }
    }

    @Override
    public void onBookMarkChanged(final IBookMarkBean bookMarkItem, final boolean isFromCache) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only collab bookmark changes matter here; bookmarks of other types leave the
                // icon alone.
                if (bookMarkItem.getBookMarkType() == BookMarkType.collab) {
                    // The second argument is taken as the new mark state; the icon is then redrawn
                    // from it.
                    spaceType.setMarked(isFromCache);
                    if (actionLayoutManager4 != null)
                        actionLayoutManager4.updateAction(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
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
        // Rebuilds the whole action bar; nothing happens if the bar was never ready.
        onActionBarReady(actionLayoutManager4);
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        onActionBarReady(actionLayoutManager4);
    }

    @Override
    public MenuItemBean[] buildMenuItems(List<BaseItem> items) {
        // Menu entries depend on this space's location and on the selected items.
        return eventProcesser.buildMultiSelectMenus(spaceLocation, items);
    }

    @Override
    public void updateMenu(MenuItemBean item, List<BaseItem> items) {
        // Entries are matched against localized strings, so any other text is ignored.
        if (getString(R.string.delete).equals(item.text)) {
            eventProcesser.deleteItems(items);
        } else if (getString(R.string.copy).equals(item.text)) {
            ItemCopyMoveEventProcessor.copyItems(this, items);
        } else if (getString(R.string.move).equals(item.text)) {
            ItemCopyMoveEventProcessor.moveItems(this, items);
        }
    }

    /**
     * Gives other code the shared event processor, such as the swipe handler above.
     */
    public ItemEventProcesser buildAdapter() {
        return eventProcesser;
    }
}
