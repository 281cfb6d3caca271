/*
 * Binds a Department in the shared member row: the name comes from the shared department-name
 * helper, and the description gives the member count.
 */
package com.cybezo.contacts.delegate;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.CybezoTextUtils;
import com.cybezo.model.department.Department;

/**
 * A department in a member list: department icon, name and member count.
 */
public class DepartmentItemDelegate extends MemberItemDelegate<Department> {

    public DepartmentItemDelegate(Context context, boolean selectable, boolean allowMultiple) {
        super(context, selectable, allowMultiple);
    }

    @Override
    protected Class getItemClass() {
        return Department.class;
    }

    @Override
    protected String getItemName(Department item) {
        return CybezoTextUtils.getDepartmentName(item);
    }

    @Override
    protected String getItemDescription(Department item) {
        // The count fills the resource's format argument, so a department with user_count 12 shows
        // that template with 12.
        return context.getString(R.string.member_by_count, item.getUser_count());
    }

    @Override
    protected void bindIcon(ImageView icon, TextView iconText, Department item) {
        // The letter text is hidden and the fixed department icon is shown, so a recycled row that
        // last showed avatar letters does not keep them.
        iconText.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.vector_circle_department);
    }
}
