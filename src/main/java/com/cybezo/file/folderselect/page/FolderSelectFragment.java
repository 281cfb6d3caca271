/*
 * Shows one place of the folder selector and keeps its host activity informed. onCreate reads the
 * place from the arguments (a folder item, a space location, or the personal space by default) and
 * sets up a create-folder presenter that reloads the list after a folder is created.
 * createContentView builds the list: taps, check boxes and picked state all defer to the host
 * (BaseFolderSelectActivity), and the view then starts the first load. loadItems fetches the whole
 * place in one request and keeps its folders, plus files when the host shows them, reporting the
 * start and end of loading to the host. The getters give the host the title, space and permissions
 * it needs for its bottom bar.
 */
package com.cybezo.file.folderselect.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.R;
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.file.creatfolder.presenter.CreateType;
import com.cybezo.file.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.file.folderselect.BaseFolderSelectActivity;
import com.cybezo.file.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.file.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetParams;
import com.cybezo.widget.view.PageContainer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * One place of the folder selector: a folder ("ItemInfo"), or the root of a space
 * ("spaceLocation": department or collaboration space). It lists the folders there (and the
 * files, when the host shows them); a folder opens on top, a file is picked.
 */
public class FolderSelectFragment extends BaseFragment implements FolderSelecterPageInterface {
    /**
     * createArguments writes exactly one of these keys, and readLocation checks the folder key
     * first.
     */
    static final String ARG_FOLDER = "ItemInfo";
    static final String ARG_LOCATION = "spaceLocation";
    /**
     * All of a place is loaded at once.
     */
    private static final int PAGE_SIZE = 2000;

    protected SpaceLocation location;
    private final ListDelegationAdapter<BaseItem> adapter = new ListDelegationAdapter<>();
    private PageContainer pageContainer;
    private CreateFolderPresenter createFolderPresenter;
    private Disposable loadDisposable;

    /**
     * A folder place is stored as its FolderItem alone; readLocation rebuilds the location from it
     * with new SpaceLocation(FolderItem).
     */
    public static Bundle createArguments(SpaceLocation location) {
        Bundle bundle = new Bundle();
        if (location.isInFolder()) {
            bundle.putSerializable(ARG_FOLDER, location.folderItem);
        } else {
            bundle.putSerializable(ARG_LOCATION, location);
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before createContentView and the getters, which use location without a null
        // check. readLocation here always returns a new location, never null.
        location = readLocation(getArguments());
        // Created once per fragment, so onActivityResult can route the create screen's result back
        // to this same presenter.
        createFolderPresenter = new CreateFolderPresenter(this, new SimpleCreateItemInterface() {
            @Override
            public void onFolderCreated(FolderItem folderItem, SpaceLocation spaceLocation) {
                // Reloads the whole place, so the new folder appears in the list.
                loadItems();
            }

            @Override
            public void onCreateFailed(Exception e, String name, CreateType type) {
                BaseFolderSelectActivity host = getSelector();
                if (host != null) {
                    host.onRequestError(e);
                }
            }
        });
    }

    /**
     * The place to show from the arguments.
     */
    protected SpaceLocation readLocation(@Nullable Bundle args) {
        // Null arguments, or values of other types under both keys, fall through to the personal
        // space root.
        if (args != null) {
            Object folder = args.getSerializable(ARG_FOLDER);
            if (folder instanceof FolderItem) {
                return new SpaceLocation((FolderItem) folder);
            }
            Object location = args.getSerializable(ARG_LOCATION);
            if (location instanceof SpaceLocation) {
                return (SpaceLocation) location;
            }
        }
        return new SpaceLocation(new SpaceType(SpaceType.Type.personal_space));
    }

    @Nullable
    protected BaseFolderSelectActivity getSelector() {
        // Null when the fragment is detached or hosted by another activity; every caller checks
        // for null before use.
        return getActivity() instanceof BaseFolderSelectActivity ? (BaseFolderSelectActivity) getActivity() : null;
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // The container holds the list and is bound to the adapter; the blank page set below is
        // what it shows for an empty place.
        pageContainer = new PageContainer(getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getContext()));

        FolderSelectItemDelegate delegate = new FolderSelectItemDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                BaseFolderSelectActivity host = getSelector();
                if (host == null) {
                    return;
                }
                // Folders always open as a new page, whether or not they could be picked. Any
                // other item is toggled only if the host allows it, and the row is redrawn so its
                // check box follows.
                if (item instanceof FolderItem) {
                    host.openLocation(new SpaceLocation((FolderItem) item));
                } else if (host.canSelect(item)) {
                    host.toggleItem(item);
                    adapter.notifyItemChanged(position);
                }
            }
        });
        delegate.setViewBindFilter(new DelegateViewBindFilter<BaseItem>() {
            @Override
            public void onBindView(BaseItem item, int position, @NonNull RecyclerView.ViewHolder holder) {
                BaseFolderSelectActivity host = getSelector();
                FileInfoHolder infoHolder = (FileInfoHolder) holder;
                // The check box appears only where the host asks for one. Its checked state is set
                // only when it is visible.
                boolean checkable = host != null && host.shouldShowCheckBox(item);
                infoHolder.setCheckBoxVisible(checkable);
                if (checkable) {
                    infoHolder.setChecked(isPicked(host, item), null);
                }
            }
        });
        adapter.addDelegate(delegate);
        recyclerView.setAdapter(adapter);
        pageContainer.addView(recyclerView);
        pageContainer.bindAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(getContext(), R.drawable.vector_blank_no_folder, getString(R.string.folder_empty)));
        loadItems();
        return pageContainer;
    }

    @SuppressWarnings("unchecked")
    private static boolean isPicked(BaseFolderSelectActivity host, BaseItem item) {
        // The cast is unchecked. A null manager, as FolderSelectActivity returns, means nothing
        // counts as picked.
        return host.getSelectManager() != null && ((com.cybezo.base.framework.select.SelectManager<BaseItem>) host.getSelectManager()).isSelected(item);
    }

    /**
     * The request that lists the place.
     */
    protected NetParams<? extends DataTypes.BaseItems> createRequest() {
        // Each request asks for page 1 with PAGE_SIZE items: a folder by its id, a department root
        // by parent 0 with the space's net type and the department id, or the collaboration root.
        // Any other place falls back to parent 0 with its space's net type, for example the
        // personal space root.
        if (location.isInFolder()) {
            return FileFolderApi.getFolderItems(location.getFolderId(), null, 1, PAGE_SIZE);
        } else if (location.isDepartmentSpace()) {
            return FileFolderApi.getFolderItemsInDepartment(0, location.spaceType.getNetType(), location.getDepartmentId(), 1, PAGE_SIZE);
        } else if (location.isCollabSpace()) {
            return FileFolderApi.getCollabItems(1, PAGE_SIZE);
        }
        return FileFolderApi.getFolderItems(0, location.spaceType.getNetType(), 1, PAGE_SIZE);
    }

    protected void loadItems() {
        final BaseFolderSelectActivity host = getSelector();
        if (host != null) {
            // The host hears about loading before the request starts and again from whichever
            // consumer finishes it.
            host.onLoadingChanged(true);
        }
        pageContainer.setIsLoading(true);
        // Disposing the previous request keeps an older response from overwriting a newer list,
        // for example when a reload follows a folder creation.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // The request runs on the io scheduler, and results come back on the main thread because
        // they touch the adapter and views.
        loadDisposable = NetEngine.request(createRequest()).observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataTypes.BaseItems>() {
                    @Override
                    public void accept(DataTypes.BaseItems response) {
                        // For example, a response of 3 folders and 5 files becomes 3 rows when the
                        // host does not show files. A null item list gives an empty list.
                        List<BaseItem> shown = new ArrayList<>();
                        boolean showFiles = host != null && host.canShowFile();
                        if (response.getItems() != null) {
                            for (BaseItem item : response.getItems()) {
                                if (item instanceof FolderItem || (showFiles && item instanceof FileItem)) {
                                    shown.add(item);
                                }
                            }
                        }
                        adapter.setItems(shown);
                        pageContainer.setIsLoading(false);
                        if (host != null) {
                            host.onLoadingChanged(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        pageContainer.setIsLoading(false);
                        if (host != null) {
                            host.onLoadingChanged(false);
                            // Throwables that are not Exceptions are wrapped, because onLoadError
                            // takes an Exception.
                            host.onLoadError(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // A request still running when the view goes away is cancelled, so neither consumer runs.
        // That is why the host's loading state is cleared here; a finished request has already
        // reported false.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            BaseFolderSelectActivity host = getSelector();
            if (host != null) {
                host.onLoadingChanged(false);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The create presenter sees each result first; only results it does not consume go to the
        // base fragment.
        if (!createFolderPresenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void createNewFolder(boolean quietMode) {
        // Replaces the interface default with this page's own presenter, so a created folder
        // triggers onFolderCreated and a reload.
        createFolderPresenter.startCreate(location, CreateType.newFolder);
    }

    @Override
    public String getPageName() {
        // The title is the folder's name, the department's name, or the space's name at any other
        // root.
        if (location.isInFolder()) {
            return location.folderItem.name;
        } else if (location.isDepartmentSpace()) {
            return location.getDepartment().getName();
        }
        return ItemHolderTools.getSpaceName(getContext(), location.spaceType);
    }

    @Override
    public SpaceType getSpaceType() {
        return location.spaceType;
    }

    /**
     * A space's root: folders and files may be created in the personal and department spaces,
     * nothing in the collaboration space. Null inside a folder, which has its own permissions.
     */
    @Override
    public SpacePermission[] getSpacePermissions() {
        if (location.isInFolder()) {
            return null;
        }
        if (location.isCollabSpace()) {
            return new SpacePermission[0];
        }
        return new SpacePermission[]{SpacePermission.create_folder, SpacePermission.create_file};
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        return location;
    }

    @Override
    public Permissions[] getPermissions() {
        // Folder permissions are parsed from the folder item. They are null at a root, where the
        // host goes by getSpacePermissions instead.
        return location.isInFolder() ? location.folderItem.parsePermissions() : null;
    }

    /**
     * Picks the folder shown as an item (for selectors that pick folders).
     */
    @Override
    public void selectCurrent(boolean value) {
        BaseFolderSelectActivity host = getSelector();
        // The item is toggled only when its picked state differs from value, so calling
        // selectCurrent(true) twice picks the folder once. This needs a folder place and a host
        // that picks folders.
        if (host != null && location.isInFolder() && host.canSelectFolder() && isPicked(host, location.folderItem) != value) {
            host.toggleItem(location.folderItem);
        }
    }

    @Override
    protected String getPageTitle() {
        // Includes the folder id, and getStackTag adds the department id and space type, so the
        // tags of different roots differ even when their folder ids match. A null space type adds
        // an empty string.
        return FolderSelectFragment.class.getSimpleName() + "_" + location.getFolderId();
    }

    @NonNull
    @Override
    public String getStackTag() {
        return getPageTitle() + "_" + location.getDepartmentId() + "_" + (location.spaceType != null ? location.spaceType.type : "");
    }
}
