/*
 * Turns the collaboration folder list into a folder picker. When the host activity implements
 * ItemSelecterManagerInterface, onAttach stores it, and each folder row asks it whether that row
 * is enabled. Tapping a folder row marks it selected through SelectManager, keyed on this
 * fragment, instead of navigating. Tapping the search row opens the search screen for the current
 * space location. A folder created here is inserted into the list, the empty view is hidden, and a
 * posted call then hands the new folder to setSelected. isSelected and getSelectedCount read
 * SelectManager, while setSelected and selectCurrent have empty bodies.
 */
package com.cybezo.file.folderselect.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.framework.select.SelectPageInterface;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.file.R;
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.file.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.file.folderlist.adapters.FileListAdapterNew;
import com.cybezo.file.folderlist.folderpage.CollabFolderFragment;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.file.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.file.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.file.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.ListItem;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.space.SpaceLocation;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderSelectCollabFragment extends CollabFolderFragment implements SelectPageInterface<Serializable>, FolderSelecterPageInterface {
    /**
     * Assigned only in onAttach, so it stays null when the host activity does not implement
     * ItemSelecterManagerInterface.
     */
    ItemSelecterManagerInterface itemSelecter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without the instanceof check, a host lacking the interface would throw
        // ClassCastException here; with it, the field is simply left null.
        if (activity instanceof ItemSelecterManagerInterface) {
            itemSelecter = (ItemSelecterManagerInterface) activity;
        }
    }

    @Override
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), false);
    }

    @Override
    protected void setupDelegates(ArrayList<AdapterDelegate> adapter) {
        final FolderSelectItemDelegate delegate = new FolderSelectItemDelegate(getContext());
        // Tapping a folder row selects it through the host's SelectManager instead of opening it.
        delegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                final BaseItem baseItem = item;
                SelectManager.setSelected(FolderSelectCollabFragment.this, baseItem, true);
            }

        });
        // A row is enabled when there is no selection host, or when the host's canSelect accepts
        // the item; an item the host rejects binds disabled. The cast requires
        // FolderSelectItemDelegate to create FileInfoHolder views.
        delegate.setViewBindFilter(new DelegateViewBindFilter<BaseItem>() {
            @Override
            public void onBindView(BaseItem item, int position, @NonNull RecyclerView.ViewHolder holder) {
                ((FileInfoHolder) holder).setItemEnabled(itemSelecter == null || itemSelecter.canSelect(item));
            }
        });
        adapter.add(delegate);
        SearchElementDelegate searchDelegate = new SearchElementDelegate(getContext());
        // The search row does not filter in place: it opens the search screen for the location
        // returned by getSpaceLocation.
        searchDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement item, int position) {
                CybezoRedirector.openSearchFileFolder(FolderSelectCollabFragment.this, getSpaceLocation());
            }
        });
        adapter.add(searchDelegate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is attached to the adapter so that a newly created folder is inserted
        // locally, without reloading the whole list.
        buildAdapter().setCreateFolderPresenter(new CreateFolderPresenter(this, new SimpleCreateItemInterface() {
            @Override
            public void onFolderCreated(final FolderItem item, SpaceLocation spaceLocation) {
                onItemsAdded(item);
                showEmpty(false);
                // Selection runs in a Runnable posted with a zero delay, so it happens only after
                // onItemsAdded and showEmpty have returned.
                postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        setSelected(item, true);
                    }
                },0l);
            }
        }));
    }

    @Override
    public String getPageName() {
        // The page title comes from the collab_about_me string resource, not from any field of the
        // current space.
        return getString(R.string.collab_about_me);
    }

    @Override
    public SpaceType getSpaceType() {
        // Both spaceType and spaceLocation are fields inherited from CollabFolderFragment and are
        // returned as they are.
        return spaceType;
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // Returns an empty array rather than null, so a loop over the result runs zero times.
        return new SpacePermission[0];
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        return spaceLocation;
    }

    @Override
    public boolean isSelected(Serializable obj) {
        return SelectManager.isSelected(this, obj);
    }

    @Override
    public boolean canSelect(Serializable obj) {
        // The argument is ignored: every object gets the host's single isSelectEnabled answer.
        // This needs itemSelecter to have been set in onAttach.
        return itemSelecter.isSelectEnabled();
    }

    @Override
    public int getSelectedCount() {
        return SelectManager.getSelectedCount(this);
    }

    /**
     * Row taps select through SelectManager.setSelected, not through this method, whose body is
     * empty.
     */
    @Override
    public void setSelected(Serializable obj, boolean value) {
    }

    @Override
    public void selectCurrent(boolean value) {
    }

    @Override
    public Permissions[] getPermissions() {
        // Returns null, unlike getSpacePermissions, which returns an empty array.
        return null;
    }
}
