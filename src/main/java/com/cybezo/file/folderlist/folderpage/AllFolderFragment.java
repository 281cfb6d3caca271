/*
 * Shows one folder's items in the "all" space, possibly inside a parent fragment that runs
 * multi-select. onCreate takes the folder from the "ItemInfo" argument, or builds a root folder if
 * there is none. It then wires an ItemEventProcesser to the bookmark, offline, copy/move and
 * upload presenters. onLoadStateChanged loads cached or network items, marks freshly uploaded
 * files through UploadRecordFilter, sorts them by the stored file sort, and then merges in this
 * folder's upload records from UploadHelper. The upload listener and offline registration are
 * keyed by the page title, which depends on the folder id, so folderItem must be set before either
 * is used.
 */
package com.cybezo.file.folderlist.folderpage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemOperateInterface;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.base.list.SearchElement;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabPageInterface;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.file.R;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.file.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.file.folderlist.ItemMenuCreator;
import com.cybezo.file.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.file.folderlist.adapters.delegates.FileListUploadDelegate;
import com.cybezo.file.folderlist.common.FileListNewFragment;
import com.cybezo.file.folderlist.common.FolderDataObservable;
import com.cybezo.file.folderlist.common.ItemEventProcesser;
import com.cybezo.file.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.file.folderlist.offline.IOfflineEventView;
import com.cybezo.file.folderlist.offline.OfflineEventPresenter;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.io.upload.SimpleUploadListener;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.UploadFileSort;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.file.IFileRouterService;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllFolderFragment extends FileListNewFragment implements MenuItemOperateInterface, TabPageInterface, IBookMarkView, IMultiSelectMenuView<BaseItem>, IOfflineEventView {
    /**
     * The folder this page lists. It is set in onCreate and never left null there. Its id keys the
     * cache, the network request, the upload records and the page title, and the package's helper
     * classes read it directly.
     */
    FolderItem folderItem;
    ItemEventProcesser eventProcesser;
    private ItemCopyMoveEventProcessor copyMoveProcessor;
    private OfflineEventPresenter offlinePresenter;
    private FileUploadPresenter uploadPresenter;
    /**
     * The parent fragment, cast in onAttach. It is null when there is no parent fragment, so the
     * uses below check it first.
     */
    MultiSelectManageInterface<BaseItem> multiSelectManager;
    /**
     * Orders the upload records each time loadUploadRecords runs.
     */
    private UploadFileSort uploadFileSort = new UploadFileSort();
    /**
     * Registered with UploadHelper in onResume and removed in onStop under the same page-title
     * key.
     */
    private SimpleUploadListener uploadListener = new AllFolderUploadListener(this);

    /**
     * Puts the folder under "ItemInfo", the key onCreate reads. A bundle the caller passes in is
     * reused, so its other extras reach handleCreatedFile.
     */
    public static Bundle createArguments(FolderItem folderItem, Bundle bundle) {
        if (bundle == null) bundle = new Bundle();
        bundle.putSerializable("ItemInfo", folderItem);
        return bundle;
    }

    @Override
    protected String getPageTitle() {
        // Folder 42 gives "AllFolderFragment_42". This string keys the upload listener, the
        // offline registration and the debug tag, so it is only valid once onCreate has set
        // folderItem.
        return AllFolderFragment.class.getSimpleName() + "_" + getFolderId();
    }

    /**
     * Returns the folder on display. addItems uses it to tell whether the incoming items contain
     * this very folder.
     */
    public FolderItem buildAdapter() {
        return folderItem;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent that does not implement MultiSelectManageInterface makes this cast throw; with
        // no parent at all the field stays null.
        multiSelectManager = (MultiSelectManageInterface<BaseItem>) getParentFragment();
        if (multiSelectManager != null) {
            // Makes this page the select manager's menu view, so buildMenuItems and updateMenu
            // below are called for the selection.
            multiSelectManager.getSelectManager().setMenuView(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //eventProcesser
        eventProcesser = new ItemEventProcesser(this, this);
        // book_mark
        eventProcesser.setBookMarkPresenter(new BookMarkPresenter(this, this));
        // Kept in a field as well, because onCreate/onDestroy register and unregister it and
        // updateMenu and handleUploadMenu call it directly.
        eventProcesser.setOfflinePresenter(offlinePresenter = new OfflineEventPresenter(this, this));
        //copy move
        copyMoveProcessor = new ItemCopyMoveEventProcessor(this);
        eventProcesser.setCopyMoveProcessor(copyMoveProcessor);
        Bundle arg = getArguments();
        if (arg != null) {
            // Reads back the folder stored by createArguments.
            folderItem = (FolderItem) arg.getSerializable("ItemInfo");
        }
        // With no usable argument, the page shows a root folder titled with the "all folders"
        // string.
        if (folderItem == null)
            folderItem = FolderItem.createRoot(getString(R.string.menu_all_folder));
        //setup upload presenter
        uploadPresenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onPhotoTaken(String path) {
                // A photo taken through the upload presenter is uploaded straight into this
                // folder.
                UploadHelper.INSTANCE.upload(getFolderId(), new UploadFileBeen(path));
                AnalysisManager.trackEvent(getBaseActivity(), EventType.SendRequest_upload_photo);
            }
        });
        eventProcesser.setFileUploadPresenter(uploadPresenter);
        // Paired with the unregister in onDestroy, which uses the same title.
        offlinePresenter.register(getPageTitle());
        // Runs last, after every presenter has been handed to the event processor.
        eventProcesser.handleCreatedFile(getArguments());
    }

    //获取全部文件夹上传记录
    protected void loadUploadRecords(long folderId) {
        // The records are fetched per folder and sorted with uploadFileSort before the adapter
        // gets them.
        List<NewUploadRecord> uploadRecords = UploadHelper.INSTANCE.getRecordsByFolder(folderId);
        Collections.sort(uploadRecords, uploadFileSort);
        AppDebug.debug(getPageTitle(), "=============================>>>>>>>>>>>>> uploadRecords size " + uploadRecords.size());
        adapter.setUploadRecords(uploadRecords);
        // The load state counts both items and records, so the empty page shows only when both are
        // absent.
        updateLoadState(false, adapter.isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume because the listener was removed in onStop, so progress made
        // while stopped would otherwise not appear.
        loadUploadRecords(getFolderId());
        UploadHelper.INSTANCE.addListener(getPageTitle(), uploadListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Upload events are not delivered between here and the next onResume; the reload there
        // catches up.
        UploadHelper.INSTANCE.removeListener(getPageTitle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the offline registration made in onCreate.
        offlinePresenter.unregister(getPageTitle());
    }

    @Override
    protected void setupDelegates(ArrayList<AdapterDelegate> mDelegates) {
        //files
        FileItemDelegate fileItemDelegate = new FileItemDelegate(getContext());
        // Delegates are added in order: file rows, then upload rows, then the search row.
        if (multiSelectManager != null) {
            // A long press on a row switches the parent into select mode (toggleSelect).
            fileItemDelegate.setMultiSelectPresenter(multiSelectManager.getSelectManager());
        }
        //filelist
        fileItemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                // In select mode a row tap neither opens a folder nor previews a file.
                if (multiSelectManager != null && multiSelectManager.getSelectManager().isSelectMode()) {
                    return;
                }
                // Folders open in a new folder-detail page through the router, and files are
                // previewed. Only the tracked event differs between a department space and the
                // user's own files.
                if (item instanceof FolderItem) {
                    if (isManagerFullSpace())
                        AnalysisManager.trackEvent(getBaseActivity(), EventType.click_fullspace_folder);
                    else
                        AnalysisManager.trackEvent(getBaseActivity(), EventType.click_network_folder);
                    ((IFileRouterService) ARouter.getInstance().build(IFileRouterService.PATH).navigation())
                            .gotoFolderDetail(AllFolderFragment.this, (FolderItem) item, "", new Bundle(), true);
                } else if (item instanceof FileItem) {
                    eventProcesser.previewItem((FileItem) item);
                }
            }
        });
        // item menu
        fileItemDelegate.setItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                // The row's menu button opens the operate menu for that item.
                eventProcesser.openOperateMenu(item);
            }
        });
        mDelegates.add(fileItemDelegate);

        //upload files
        FileListUploadDelegate uploadDelegate = new FileListUploadDelegate(getContext());
        uploadDelegate.setOnRetryClickListener(new FileListUploadDelegate.OnRetryClickListener() {
            @Override
            public void onRetryClick(NewUploadRecord record, boolean retry) {
                // The record is queued again under its folder and path, resuming where it can.
                UploadHelper.INSTANCE.upload(record);
            }
        });
        uploadDelegate.setOnItemMenuListener(new FileListUploadDelegate.OnItemMenuListener() {
            @Override
            public void onClick(NewUploadRecord item, String text) {
                // Dispatches on the menu key strings that handleUploadMenu matches.
                handleUploadMenu(item, text);
            }

        });
        mDelegates.add(uploadDelegate);

        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(getContext());
        // The search row carries both the search tap and the sort button.
        searchElementDelegate.setOnItemClickListener(new AllFolderFragment.SearchClickListener(this));
        searchElementDelegate.setOnSortClickListener(new SortClickListener(this));
        mDelegates.add(searchElementDelegate);
    }

    public long getFolderId() {
        // Throws if called before onCreate has set folderItem.
        return folderItem.id;
    }

    /**
     * Whether this page lies in a department space rather than in the user's own files; only the
     * click statistics tell the two apart.
     */
    private boolean isManagerFullSpace() {
        // A folder with no full_space counts as not being a department space.
        return folderItem.full_space != null && folderItem.full_space.isType(SpaceType.Type.department_space);
    }

    @Override
    public boolean handleException(Throwable error) {
        // When this tab is not selected, errors are not handled here and false is returned.
        if (TabLayoutManager.isTabSelected(this)) {
            if (NetworkException.NetExcep.resource_not_found.equals(ExpectedExceptionHandler.getExceptionType(error))
                    && TabLayoutManager.isTabSelected(this)) {
                // Errors can arrive from the load chain, so the dialog is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAccessFailedDialog();
                    }
                });
                // Returning true means a missing folder produces only the access dialog, and the
                // base handler is not called.
                return true;
            }
            return super.handleException(error);
        }
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        if (multiSelectManager != null) {
            if (multiSelectManager.getSelectManager().isSelectMode()) {
                // While in select mode, back is consumed here and the page stays open.
                return true;
            }
        }
        return super.handleBackPressed();
    }

    //正常列表
    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = super.createContentView(inflater, savedInstanceState);
        if (multiSelectManager != null) {
            // The adapter exists only after super.createContentView, so it is attached to the
            // select manager after that call.
            multiSelectManager.getSelectManager().attachAdapter(getAdapter());
        }
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_file_folder, getString(R.string.no_file)));
        return contentView;
    }

    @Override
    public void onLoadData(boolean isRefresh, Bundle savedInstanceState) {
        // Both paths request data. Only a refresh passes showPre as true.
        super.onLoadData(isRefresh, savedInstanceState);
        if (isRefresh) {
            onLoadStateChanged(true, true);
        } else {
            onLoadStateChanged(true, false);
        }
    }

    /**
     * 加载数据
     */
    @Override
    protected void onLoadStateChanged(boolean getData, final boolean showPre) {
        // A single "all" space type supplies both the database type for the cache and the network
        // type for the request.
        final SpaceType spaceType = new SpaceType(SpaceType.Type.all);
        new FolderDataObservable() {
            @Override
            public List<? extends BaseItem> loadCache() {
                return FileFolderService.getInstance().getCacheItems(folderItem.id, spaceType.getDbType());
            }

            @Override
            public DataTypes.BaseItems loadFromNet(int offset, int limit) throws Exception {
                // Fetched synchronously, which is possible because subscribeOn below runs this on
                // the io scheduler. The page's cache is then overwritten with the result.
                DataTypes.FolderItemBundle bundle = NetEngine.request(FileFolderApi.getFolderItems(folderItem.id, spaceType.getNetType(), offset, limit)).fetchSync();
                FileFolderService.getInstance().updateAllFolderCache(getFolderId(), bundle.getItems());
                //保存部门文件夹的排序
                if (folderItem.full_space != null && folderItem.full_space.isType(SpaceType.Type.department_space)) {
                    BaseItemSort sort = bundle.getSort();
                    SettingProvider.saveFileSort(sort == null ? getFileSort() : sort, SpaceType.Type.department_space);
                }
                return bundle;
            }
        }.load(getData, showPre)
                .subscribeOn(Schedulers.io())
                .observeOn(CustomScheduler.create(this))
                .map(new UploadRecordFilter(this))
                .map(new Function<List<? extends BaseItem>, List<? extends BaseItem>>() {
                    @Override
                    public List<? extends BaseItem> apply(List<? extends BaseItem> baseItems) throws Exception {
                        BaseItemSort sort = getFileSort();
                        // With no stored sort, the items keep the order they were loaded in.
                        if (sort != null) {
                            CollectionUtils.sort(baseItems, sort);
                        }

                        return baseItems;
                    }
                })
                .observeOn(CustomScheduler.create(this))
                .subscribe(new SimpleObserver<List<? extends BaseItem>>() {
                    @Override
                    public void onNext(List<? extends BaseItem> list) {
                        super.onNext(list);
                        // Upload records are re-merged after the items are replaced, and the
                        // loading state is closed only after that.
                        getAdapter().setItems(list, false);
                        loadUploadRecords(getFolderId());
                        finishLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleException(e);
                        // After a failure, an empty list switches to the error or empty page,
                        // while existing content stays visible.
                        if (getAdapter().isEmpty())
                            showErrorOrContent();
                        else
                            finishLoading();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        finishLoading();
                    }
                });
    }

    @Override
    public void onActionBarReady(ActionLayoutManager layoutManager) {
        // The action bar title is the folder name, which for the fallback root is the "all
        // folders" string.
        if (layoutManager != null)
            layoutManager.setParams(ActionLayoutManager.Params.builder().title(folderItem.name).build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handler returns true when it consumed the result. Copy/move is tried first, then
        // upload, then the general event processor.
        if (copyMoveProcessor.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (uploadPresenter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        eventProcesser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onMenuItemOperate(MenuItemBean item, View view, Object extraData) {
        // Only a BaseItem extra is handled. openCreateMenu passes folderItem, so its picks act on
        // this folder.
        if (extraData instanceof BaseItem)
            return eventProcesser.handleItemMenuClick((BaseItem) extraData, item.text);
        return false;
    }

    /**
     * The "little plus" of the page around this list: what can be created or uploaded into this
     * folder, in a bottom menu whose picks are handled as this folder's menu entries.
     */
    public void openCreateMenu() {
        // The cancel entry is centered below the little-plus entries built by ItemMenuCreator.
        MenuItemBean cancel = new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel));
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).create(null, null, cancel,
                ItemMenuCreator.createLittlePlusMenu(getContext()).toArray(new MenuItemBean[0]));
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean bean, View view, int position) {
                AnalysisManager.trackLittlePlusAction(getBaseActivity(), bean.text);
                // The pick is tracked, then handled as a menu entry of this folder.
                onMenuItemOperate(bean, view, folderItem);
            }
        });
        dialog.show(getBaseActivity(), "little_plus_dialog");
    }

    @Override
    public CharSequence getTabTitle() {
        return getString(R.string.File);
    }

    @Override
    public void setUserVisible(boolean isVisible) {
        // Tells the tab layout whether this page is shown; handleException relies on that
        // selection state.
        TabLayoutManager.setTabFragmentShown(this, isVisible);
    }

    public void refreshItems(BaseItem... items) {
        // The varargs array is copied to a final local so the Runnable can read it. Each item is
        // updated on the UI thread.
        final BaseItem[] data = items;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BaseItem item : data)
                    getAdapter().updateItem(item);
            }
        });
    }

    @Override
    protected void addItems(ArrayList<BaseItem> datas) {
        // contains compares by equals. If the incoming items include the folder this page shows,
        // nothing is added and only the copy/move-complete toast appears.
        if (datas.contains(buildAdapter())) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageToast.showResText(getBaseActivity(), R.string.copy_move_complete);
                }
            });
        } else {
            super.addItems(datas);
        }
        //更新多选列表
        if (multiSelectManager != null) {
            // In multi-select mode the whole list is redrawn so the selection marks match the new
            // rows.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getAdapter().notifyDataSetChanged();
                }
            });
        }
    }


    //book_mark
    @Override
    public void onBookMarkChanged(IBookMarkBean bookMarkBean, boolean isAdd) {
        final IBookMarkBean item = bookMarkBean;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bookmark bean is cast to BaseItem, so only beans that are list items can be
                // updated here.
                getAdapter().updateItem((BaseItem) item);
            }
        });
    }

    //region override base
    final void showAccessFailedDialog() {
        // The dialog cannot be cancelled. Its one button closes it and then presses back on the
        // activity, leaving the page.
        SimpleDialogBuilder.builder().message(getString(R.string.has_no_permission_or_has_been_deleted)).positiveText(getString(R.string.know)).cancelable(false).clickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getBaseActivity().onBackPressed();
            }
        }).build().show(getBaseActivity().getSupportFragmentManager(), "access_failed_dialog");
    }


    //endregion
    //region search item
    private static class SearchClickListener implements ItemClickListener<SearchElement> {
        /**
         * A static class holding an explicit reference, reading the fragment's package-level
         * fields.
         */
        final AllFolderFragment fragment;

        private SearchClickListener(AllFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View v, SearchElement item, int position) {
            if (fragment.multiSelectManager != null) {
                // Select mode is ended before search opens, scoped to this folder's location.
                fragment.multiSelectManager.getSelectManager().setSelectMode(false);
            }
            CybezoRedirector.openSearchFileFolder(fragment, new SpaceLocation(fragment.folderItem));
        }
    }
    //endregion

    //region 底部菜单
    @Override
    public MenuItemBean[] buildMenuItems(List<BaseItem> items) {
        // The event processor builds the bottom menu for the selected items at this folder's
        // location.
        return eventProcesser.buildMultiSelectMenus(new SpaceLocation(folderItem), items);
    }

    @Override
    public void updateMenu(MenuItemBean menu, List<BaseItem> items) {
        // Disabled entries do nothing. Entries are matched by their localized text, so a change to
        // these strings changes the dispatch.
        if (!menu.enable) return;
        final List<BaseItem> selectItems = items;
        if (getString(R.string.send_review).equals(menu.text)) {
            eventProcesser.reviewItems(getActivity(), items);
        } else if (getString(R.string.delete).equals(menu.text)) {
            eventProcesser.deleteItems(selectItems);
        } else if (getString(R.string.copy).equals(menu.text)) {
            ItemCopyMoveEventProcessor.copyItems(this, items);
        } else if (getString(R.string.move).equals(menu.text)) {
            ItemCopyMoveEventProcessor.moveItems(this, items);
        } else if (getString(R.string.downloaded_files_tolocal).equals(menu.text)) {
            // Select mode ends only when downloadToLocal returns true.
            if (offlinePresenter.downloadToLocal(items)) {
                multiSelectManager.getSelectManager().setSelectMode(false);
            }
        }
    }
    //endregion

    //region offline
    @Override
    public void onOfflineUpdate(NewOfflineItem offlineItem) {
        // Every offline callback redraws just the affected file row through refreshItems.
        refreshItems(offlineItem.fileItem);
    }

    @Override
    public void onOfflineStarted(NewOfflineItem offlineItem) {
        refreshItems(offlineItem.fileItem);
    }

    @Override
    public void onOfflineSucceed(NewOfflineItem offlineItem) {
        refreshItems(offlineItem.fileItem);
    }

    @Override
    public void onOfflineFailed(NewOfflineItem item, Exception e) {
        refreshItems(item.fileItem);
    }
    //endregion

    //region 处理上传菜单
    @SuppressWarnings("unchecked")
    private void handleUploadMenu(NewUploadRecord item, String menu) {
        // Upload row menus are matched by fixed key strings, not localized text. Delete cancels
        // the upload first and then removes its row.
        if ("file_item_upload_delete".equals(menu)) {
            UploadHelper.INSTANCE.cancel(item);
            getAdapter().removeItem(item);  //removeRecord
        } else if ("file_item_upload_menu_offline".equals(menu)) {
            offlinePresenter.offlineRecord(item);
        }
    }
    //endregion

    final BaseItemSort getFileSort() {
        // A department-space folder reads that space's stored sort; every other folder, including
        // a null folder, reads the general one.
        if (folderItem != null && folderItem.full_space != null && folderItem.full_space.isType(SpaceType.Type.department_space)) {
            return SettingProvider.getFileSort(SpaceType.Type.department_space);
        } else {
            return SettingProvider.getFileSort();
        }
    }

}
