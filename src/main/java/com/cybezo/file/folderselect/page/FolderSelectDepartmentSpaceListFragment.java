/*
 * Shows a department space's folders and department rows as a folder picker. onAttach stores the
 * host activity when it implements ItemSelecterManagerInterface, and the host decides which folder
 * rows bind enabled. A tap on a folder row selects that folder through the inherited
 * selectController. A tap on a department row selects a SpaceLocation built from that department,
 * and selectCurrent does the same for this page's own department. The search input is hidden when
 * bound, and creating a folder reloads the list with refresh. getStackTag includes the department
 * id, so pages for different departments get different tags.
 */
package com.cybezo.file.folderselect.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.framework.select.SelectPageInterface;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.file.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.file.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.file.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.file.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.file.space.DepartmentSpaceFolderListFragment;
import com.cybezo.file.space.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.model.ListItem;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.space.SpaceLocation;

import java.io.Serializable;

public class FolderSelectDepartmentSpaceListFragment extends DepartmentSpaceFolderListFragment implements SelectPageInterface<Serializable>, FolderSelecterPageInterface {

    ItemSelecterManagerInterface itemSelecter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ItemSelecterManagerInterface) {
            itemSelecter = (ItemSelecterManagerInterface) activity;
        }
    }

    /**
     * Builds the tag as the class name, "@" and the id of the "department" argument; a department
     * with id 42 gives "...FolderSelectDepartmentSpaceListFragment@42". With no arguments or no
     * department, it falls back to the superclass tag.
     */
    @NonNull
    @Override
    public String getStackTag() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            final Department department = (Department) arguments.getSerializable("department");
            if (department != null) {
                return getClass().getName() + "@" + department.getId();
            }
        }
        return super.getStackTag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is registered as an event processor, and each created folder triggers a
        // full refresh rather than a local insert.
        getItemEventHandler().addEventProcessor(new CreateFolderPresenter(this, new SimpleCreateItemInterface() {
            @Override
            public void onFolderCreated(FolderItem item, SpaceLocation spaceLocation) {
                refresh();
            }
        }));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = super.createContentView(inflater, savedInstanceState);
        // Keeps the superclass layout and only replaces its background with the default page
        // colour.
        contentView.setBackgroundResource(R.color.page_background_default);
        return contentView;
    }

    @Override
    protected SearchElementDelegate buildSearchDelegate() {
        SearchElementDelegate delegate = super.buildSearchDelegate();
        // Runs on every bind of the search row and hides only its input frame. findViewById
        // returns null when the row has no frame_search_input, and in that case nothing changes.
        delegate.setViewBindFilter(new DelegateViewBindFilter<SearchElement>() {
            @Override
            public void onBindView(SearchElement item, int position, @NonNull RecyclerView.ViewHolder holder) {
                final View inputFrame = holder.itemView.findViewById(R.id.frame_search_input);
                if (inputFrame != null) {
                    inputFrame.setVisibility(View.GONE);
                }
            }
        });
        return delegate;
    }

    @Override
    protected ListAdapterDelegate<BaseItem> createItemDelegate() {
        FolderSelectItemDelegate delegate = new FolderSelectItemDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                final BaseItem baseItem = item;
                // Selection goes through the inherited selectController, whereas the two
                // collaboration pages call SelectManager.setSelected directly.
                selectController.select(baseItem, true);
            }

        });
        delegate.setViewBindFilter(new DelegateViewBindFilter<BaseItem>() {
            @Override
            public void onBindView(BaseItem item, int position, @NonNull RecyclerView.ViewHolder holder) {
                ((FileInfoHolder) holder).setItemEnabled(itemSelecter == null || itemSelecter.canSelect(item));
            }
        });
        return delegate;
    }

    @Override
    protected DepartmentSpaceItemDelegate createDepartmentDelegate() {
        final DepartmentSpaceItemDelegate itemDelegate = new DepartmentSpaceItemDelegate(getActivity());
        itemDelegate.setOnItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department item, int position) {
                // A department row selects a location wrapping that department, which makes the
                // department itself the chosen destination.
                final SpaceLocation spaceLocationNewFolder = new SpaceLocation(item);
                selectController.select(spaceLocationNewFolder, true);
            }
        });
        return itemDelegate;
    }

    @Override
    public void selectCurrent(boolean value) {
        // Selects the location of this page's own department, or deselects it when value is false.
        final SpaceLocation spaceLocationNewFolder = new SpaceLocation(department);
        selectController.select(spaceLocationNewFolder, value);
    }

    @Override
    public Permissions[] getPermissions() {
        return null;
    }

    @Override
    public boolean isSearchHidden() {
        return true;
    }


    @Override
    public boolean isSelected(Serializable object) {
        return SelectManager.isSelected(this, object);
    }
    @Override
    public boolean canSelect(Serializable object){
        // Uses SelectManager's per-object answer, unlike FolderSelectCollabFragment, which returns
        // the host's single isSelectEnabled flag for every object.
        return SelectManager.canSelect(this,object);
    }

    @Override
    public int getSelectedCount() {
        return SelectManager.getSelectedCount(this);
    }

    @Override
    public void setSelected(Serializable object, boolean value) {
    }

    @Override
    public String getPageName(){
        // Returns null until department is set.
        return department!=null?department.getName():null;
    }

    @Override
    public SpaceType getSpaceType() {
        // Builds a new SpaceType on each call, or returns null when there is no department.
        return department != null ? new SpaceType(department) : null;

    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // Dereferences department directly, so this requires department to be set, unlike
        // getPageName and getSpaceType.
        return SpacePermission.parse(department.getPermissions());
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // Built from getSpaceType, so it is null exactly when department is null.
        final SpaceType spaceType = getSpaceType();
        if (spaceType != null) {
            return new SpaceLocation(spaceType);
        } else {
            return null;
        }
    }
}
