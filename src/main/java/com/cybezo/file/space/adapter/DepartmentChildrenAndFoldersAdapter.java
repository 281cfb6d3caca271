/*
 * Builds the flat row list for a screen that shows an optional search row, child departments and
 * file items. setDepartments and setFileItems only replace the backing lists; the rows shown
 * change only when rebuildList runs. rebuildList orders the rows as search row, departments, a
 * divider when at least one department exists, then files. addItem edits the shown rows in place
 * and relies on the files being their tail.
 */
package com.cybezo.file.space.adapter;

import android.content.Context;

import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.list.DividerElement;
import com.cybezo.base.list.SearchElement;
import com.cybezo.file.R;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartmentChildrenAndFoldersAdapter extends EmptyableListDelegationAdapter<Serializable> {
    private final List<Department> departments = new ArrayList<>();
    private final List<BaseItem> items = new ArrayList<>();
    private Context context;
    private boolean searchHidden;

    public DepartmentChildrenAndFoldersAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list leaves the departments empty rather than failing.
     */
    public void setDepartments(List<Department> departments) {
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
        }
    }

    public void setFileItems(List<? extends BaseItem> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
    }

    /**
     * Example: search visible, two departments, three files gives seven rows: search, two
     * departments, divider, three files.
     */
    public void rebuildList() {
        List<Serializable> all = new ArrayList<>();
        if (!searchHidden)
            all.add(new SearchElement(context.getString(R.string.search_files), R.drawable.vc_sort));
        if (departments.size() > 0) {
            all.addAll(departments);
            all.add(new DividerElement());
        }
        all.addAll(items);
        setItems(all);
    }


    @Override
    public boolean isEmpty() {
        // Counts only departments and files, so a list holding just the search row or divider
        // still reports empty.
        return departments.size() + items.size() <= 0;
    }


    /**
     * Returns null when there are no departments.
     */
    public Department getLastDepartment() {
        int index = departments.size();
        if (index > 0) {
            return departments.get(index - 1);
        }
        return null;
    }

    public int getFileCount() {
        return items.size();
    }

    public void addItem(BaseItem item) {
        List<Serializable> list = super.getItems();
        // items occupy the tail of the list, so the new one goes right before them
        int start = list.size() - items.size();
        // With the seven rows above, start is 7 - 3 = 4, so the new file becomes the first file
        // row and notifyItemInserted(4) animates just that row.
        list.add(start, item);
        // Kept at index 0 so the backing list stays in the same order as the file rows.
        items.add(0, item);
        notifyItemInserted(start);
    }


    /**
     * Returns the adapter's own list, so changes made by the caller change the adapter's state.
     */
    public List<BaseItem> getFileItems() {
        return items;
    }

    public void setSearchHidden(boolean searchHidden) {
        this.searchHidden = searchHidden;
    }
}
