/*
 * Fills a department or bookmark row with a name, a description line, an icon and an optional
 * label. Each public bind method sets the name and description from the model, then picks the icon
 * and label visibility; bindBookmark and bindDepartmentDetail build on bindFolderInfo and then
 * overwrite parts of what it set. Every view write goes through a null-checked helper, so a layout
 * lacking one of these views still binds. The divider drawable is stored apart and returned to the
 * list decoration whatever index it asks about.
 */
package com.cybezo.file.space.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;

public class DepartmentSpaceHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {

    /**
     * Used to format description strings and read resources while binding.
     */
    private Context context;
    private TextView nameView;
    private TextView descView;
    private ImageView iconView;
    private TextView labelView;
    private Drawable divider;

    public DepartmentSpaceHolderV2(View itemView) {
        super(itemView);
        context = itemView.getContext();
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        iconView = (ImageView) itemView.findViewById(R.id.depart_icon);
        labelView = (TextView) itemView.findViewById(R.id.department_label);
    }

    //bind common

    private void setDescText(CharSequence content) {
        if (descView != null) {
            descView.setText(content);
        }
    }

    private void setDescRes(int res) {
        if (descView != null) {
            descView.setText(res);
        }
    }

    private void setDescVisible(boolean visible) {
        if (descView != null) {
            descView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showName(CharSequence name) {
        setNameWithEllipsis(name, TextUtils.TruncateAt.END);
    }

    private void setNameWithEllipsis(CharSequence name, TextUtils.TruncateAt truncateAt) {
        if (nameView != null) {
            nameView.setText(name);
            nameView.setEllipsize(truncateAt);
        }
    }

    /**
     * Also makes the icon visible, so callers need no separate setIconVisible call.
     */
    private void setIconResource(int iconRes) {
        if (iconView != null) {
            setIconVisible(true);
            iconView.setImageResource(iconRes);
        }
    }

    private void setIconVisible(boolean visible) {
        if (iconView != null) {
            iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setLabel(CharSequence label) {
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    private void setLabelVisible(boolean visible) {
        if (labelView != null) {
            labelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Names are compared, not object identity, so a child whose name equals the root's is shown as
     * the enterprise; root must be non-null whenever childDepartment is. The label is hidden even
     * when childDepartment is null.
     */
    public void bindWithParent(Department childDepartment, Department root) {
        if (childDepartment != null) {
            setIconVisible(true);
            if (childDepartment.getName().equals(root.getName())) {
                setNameWithEllipsis(childDepartment.getName(), TextUtils.TruncateAt.END);
                setIconResource(R.drawable.vector_enterprise);
                setDescRes(R.string.enterprise);
            } else {
                setNameWithEllipsis(childDepartment.getName(), TextUtils.TruncateAt.END);
                setIconResource(R.drawable.vector_organization_tag);
                setDescRes(R.string.my_department);
            }
        }
        setLabelVisible(false);
    }

    /**
     * With 3 direct items, 2 child departments and isDepartment true, the description is
     * folder_counts with 3, a full-width comma, then child_department_with_count with 2; with 0
     * items it starts with folder_empty. A null department leaves the name and description from
     * the row's previous binding.
     */
    public void bindFolderInfo(Department department, boolean isDepartment) {
        if (department != null) {
            showName(department.getName());
            setIconVisible(true);
            StringBuilder stringBuilder = new StringBuilder();
            if (department.getDirect_item_count() > 0) {
                stringBuilder.append(context.getString(R.string.folder_counts, department.getDirect_item_count()));
            } else {
                stringBuilder.append(context.getString(R.string.folder_empty));
            }
            // Child departments are counted only when the caller asks for it and there is at least
            // one.
            if (isDepartment && department.getChildren_departments_count() > 0) {
                stringBuilder.append("，").append(context.getString(R.string.child_department_with_count, department.getChildren_departments_count()));
            }
            setDescText(stringBuilder.toString());
        }
        // Runs even for a null department, so a recycled row never keeps an older icon or label.
        setIconResource(R.drawable.vector_item_icon_internal_department);
        setLabelVisible(false);
    }

    /**
     * bookMarkItem must be non-null; a forbidden bookmark shows its stored name and a
     * no-permission message instead of folder details.
     */
    public void bindBookmark(BookMarkItem bookMarkItem, boolean isDepartment) {
        if (bookMarkItem.isForbidden()) {
            showName(bookMarkItem.getItem_name());
            setDescText(context.getString(R.string.has_no_permission_or_has_been_deleted));
            setIconResource(R.drawable.vector_item_icon_internal_department);
            setLabelVisible(false);
        } else {
            bindFolderInfo(bookMarkItem.getDepartment(), isDepartment);
        }
    }

    /**
     * isTop, not isDepartment, is passed as bindFolderInfo's flag, so the child-department count
     * appears only on top rows. The icon chosen below replaces the one bindFolderInfo set.
     */
    public void bindDepartmentDetail(Department department, boolean isDepartment, boolean isTop) {
        bindFolderInfo(department, isTop);
        Resources resources = context.getResources();
        setLabelVisible(isTop);
        if (isTop) {
            // Top rows carry a label: organization for a department, my_department otherwise.
            setLabel(resources.getString(isDepartment ? R.string.organization : R.string.my_department));
        }
        if (isDepartment) {
            setIconResource(R.drawable.vector_item_icon_internal_department);
        } else {
            setIconResource(R.drawable.vector_organization_tag);
        }
    }


    @Override
    public Drawable getDividerDrawable(int index) {
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }
}
