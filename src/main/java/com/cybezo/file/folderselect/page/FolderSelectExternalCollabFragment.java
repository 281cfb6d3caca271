/*
 * Turns an external collaborator's folder list into a folder picker. onAttach stores the host
 * activity when it implements ItemSelecterManagerInterface. addDelegates registers a search row,
 * which is collapsed to zero height when bound and opens the search screen when tapped, followed
 * by a folder row delegate whose taps select through SelectManager keyed on this fragment.
 * Creating a folder reloads the data through onLoadData. The space type and location come from
 * externalCoactor, preferring its enterprise over its user. setSelected and selectCurrent have
 * empty bodies.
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
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.file.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.file.folderlist.folderpage.CollabExternalFolderFragment;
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

public class FolderSelectExternalCollabFragment extends CollabExternalFolderFragment implements SelectPageInterface<Serializable>, FolderSelecterPageInterface {

    ItemSelecterManagerInterface itemSelecter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ItemSelecterManagerInterface) {
            itemSelecter = (ItemSelecterManagerInterface) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getItemEventProcesser().setCreateFolderPresenter(new CreateFolderPresenter(this, new SimpleCreateItemInterface() {
            @Override
            public void onFolderCreated(FolderItem item, SpaceLocation location) {
                // Unlike FolderSelectCollabFragment, no local insert or auto-select happens here:
                // the whole list reloads with onLoadData(false, null).
                onLoadData(false, null);
            }
        }));
    }

    @Override
    protected SearchElementDelegate createSearchDelegate() {
        final SearchElementDelegate delegate = super.createSearchDelegate();
        // The height is written into the holder's existing layout params on every bind of this
        // row, and isSearchHidden also returns true.
        delegate.setViewBindFilter(new DelegateViewBindFilter<SearchElement>() {
            @Override
            public void onBindView(SearchElement item, int position, @NonNull RecyclerView.ViewHolder holder) {
                // collapse the search row
                holder.itemView.getLayoutParams().height = 0;
            }
        });
        return delegate;
    }

    @Override
    protected void addDelegates(ListDelegationAdapter adapter) {
        // The search delegate is added before the folder delegate, and its tap opens the search
        // screen for getSpaceLocation.
        SearchElementDelegate searchDelegate = createSearchDelegate();
        searchDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement item, int position) {
                CybezoRedirector.openSearchFileFolder(FolderSelectExternalCollabFragment.this, getSpaceLocation());
            }
        });
        adapter.addDelegate(searchDelegate);
        FolderSelectItemDelegate delegate = new FolderSelectItemDelegate(getContext());
        // Unlike the other two pages, no bind filter is set here, so no folder row is bound
        // disabled by this delegate.
        delegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                final BaseItem baseItem = item;
                SelectManager.setSelected(FolderSelectExternalCollabFragment.this, baseItem, true);
            }

        });
        adapter.addDelegate(delegate);

    }

    /**
     * The body is empty, so the current external space is never selected through this method.
     */
    @Override
    public void selectCurrent(boolean value) {

    }

    @Override
    public String getPageName() {
        // The page title is the external co-actor's name.
        return externalCoactor.getName();
    }

    @Override
    public SpaceType getSpaceType() {
        // The enterprise takes precedence: a co-actor with both an enterprise and a user maps to
        // the enterprise space, and the user is used only when the enterprise is null.
        if (externalCoactor.enterprise != null) {
            return new SpaceType(externalCoactor.enterprise);
        } else {
            return new SpaceType(externalCoactor.user);
        }
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // Returns an empty array rather than null, so a loop over it runs zero times.
        return new SpacePermission[0];
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // Builds a new location from getSpaceType on each call.
        return new SpaceLocation(getSpaceType());
    }

    @Override
    public boolean isSelected(Serializable obj) {
        return SelectManager.isSelected(this, obj);
    }

    @Override
    public boolean canSelect(Serializable obj) {
        return SelectManager.canSelect(this, obj);
    }

    @Override
    public int getSelectedCount() {
        return SelectManager.getSelectedCount(this);
    }

    /**
     * The body is empty; row taps select through SelectManager.setSelected instead.
     */
    @Override
    public void setSelected(Serializable obj, boolean value) {

    }

    @Override
    public Permissions[] getPermissions() {
        // Returns null, unlike getSpacePermissions, which returns an empty array.
        return null;
    }

    @Override
    public boolean isSearchHidden() {
        return true;
    }
}
