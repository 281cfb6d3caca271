/*
 * Turns the department space list into a navigable page of the file stack. It attaches the tap
 * handlers that the base list leaves out. A sub-department goes to the file router's
 * gotoDepartment, a folder to gotoFolderDetail, and a file to preview through the inherited item
 * event handler. The action bar shows the department's name with a back button, and the stack tag
 * keys each page by department id.
 */
package com.cybezo.file.space;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.file.space.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.service.file.IFileRouterService;

/**
 * A department's space as a page of the file stack, titled with the department's name: a
 * sub-department or a folder opens on top of it, a file is previewed.
 */
public class DepartmentSpaceFragment extends DepartmentSpaceFolderListFragment {

    /**
     * Looked up through ARouter by its path on each tap and cast to IFileRouterService.
     */
    private IFileRouterService fileRouter() {
        return (IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation();
    }

    @Override
    protected DepartmentSpaceItemDelegate createDepartmentDelegate() {
        // Starts from the base delegate so its swipe setting is kept, then adds the click
        // handling.
        DepartmentSpaceItemDelegate delegate = super.createDepartmentDelegate();
        delegate.setOnItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department child, int position) {
                fileRouter().gotoDepartment(DepartmentSpaceFragment.this, child, true);
            }
        });
        return delegate;
    }

    @Override
    protected ListAdapterDelegate<BaseItem> createItemDelegate() {
        // A fresh delegate replaces the base one, which has no click listener.
        FolderSelectItemDelegate delegate = new FolderSelectItemDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                // Rows that are neither folders nor files do nothing when tapped.
                if (item instanceof FolderItem) {
                    fileRouter().gotoFolderDetail(DepartmentSpaceFragment.this, (FolderItem) item, "", new Bundle(), true);
                } else if (item instanceof FileItem) {
                    getItemEventHandler().previewFile((FileItem) item, false);
                }
            }
        });
        return delegate;
    }

    @Override
    public void onActionBarReady(ActionLayoutManager manager) {
        super.onActionBarReady(manager);
        // The manager can be null; the bar is then left unchanged.
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(department != null ? department.getName() : "")
                    .showBack(true)
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Back pops this page; when popFragment reports that it could not, the
                            // whole activity is closed.
                            if (!popFragment(DepartmentSpaceFragment.this) && getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    })
                    .build());
        }
    }

    @NonNull
    @Override
    public String getStackTag() {
        // one page per department: a sub-department opens on top of its parent
        Department d = getArguments() != null ? (Department) getArguments().getSerializable("department") : null;
        // Reads the department straight from the arguments, not from the department field, so the
        // tag doesn't depend on onCreate having run. For example, id 7 gives
        // com.cybezo.file.space.DepartmentSpaceFragment@7, and without a department the base tag
        // is used.
        return d != null ? getClass().getName() + "@" + d.getId() : super.getStackTag();
    }

    @Override
    public boolean isPageAlive() {
        return true;
    }
}
