/*
 * Binds a department's name and user count into a list row and keeps the drawable passed to bind,
 * which the divider decoration later reads back through getDividerDrawable.
 */
package com.cybezo.file.space.holder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.department.Department;

public class DepartmentSimpleItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    /**
     * Stored only for the divider decoration; every bind replaces it.
     */
    private Drawable departmentIcon;
    private TextView countView;
    private TextView nameView;

    public DepartmentSimpleItemHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        countView = (TextView) itemView.findViewById(R.id.depart_count);
    }

    /**
     * The count goes through String.valueOf because setText with a bare int would look it up as a
     * string resource id.
     */
    public void bind(Department department, Drawable departmentIcon) {
        nameView.setText(department.getName());
        countView.setText(String.valueOf(department.getUser_count()));
        setDepartmentIcon(departmentIcon);
    }

    /**
     * The index is ignored, so every query returns the drawable set by the last bind.
     */
    @Override
    public Drawable getDividerDrawable(int index) {
        return departmentIcon;
    }

    public void setDepartmentIcon(Drawable departmentIcon) {
        this.departmentIcon = departmentIcon;
    }
}
