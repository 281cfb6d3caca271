/*
 * Binds department rows inside swipeable holders. Each row's content is a DepartmentSpaceHolderV2
 * wrapped by a SwipeViewHolder. Setters configure the layout, the kind of binding and whether a
 * swipe menu is offered, and they apply to all rows this delegate binds. When swiping is on, each
 * row gets one menu button that toggles between setting and removing the department as commonly
 * used. Taps on that button are forwarded to the registered swipe menu listener.
 */
package com.cybezo.file.space.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import android.graphics.Point;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.space.holder.DepartmentSpaceHolderV2;
import com.cybezo.model.department.Department;

import java.util.List;

public class DepartmentSpaceItemDelegate extends ListAdapterDelegate<Department> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read only in onCreateViewHolder, so setLayoutRes affects holders created after the call, not
     * ones already made.
     */
    private int layoutRes = R.layout.department_item_v2;
    private boolean swipeEnabled = true;
    private boolean checkRoot = false;
    private boolean showRootTitle = true;
    private boolean departmentSpaceEnabled = true;

    private Drawable divider;
    OnSwipeMenuClickListener<Department> swipeMenuListener;

    public DepartmentSpaceItemDelegate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The inflated department layout becomes the content part of a SwipeViewHolder, which
        // supplies the swipe menu around it.
        return new SwipeViewHolder(context, parent, new DepartmentSpaceHolderV2(inflater.inflate(layoutRes, parent, false)));
    }

    @Override
    protected void onBindViewHolder(@NonNull final Department element, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        if (holder instanceof SwipeViewHolder) {
            // Binding is skipped unless the content holder is a DepartmentSpaceHolderV2.
            if (((SwipeViewHolder) holder).contentHolder instanceof DepartmentSpaceHolderV2) {
                DepartmentSpaceHolderV2 delegate = (DepartmentSpaceHolderV2) ((SwipeViewHolder) holder).contentHolder;
                // With checkRoot set, the detail binding gets the element's own isRoot flag and
                // showRootTitle. Otherwise folder info is bound with departmentSpaceEnabled (true
                // unless set), which decides whether the child-department count is shown.
                if (checkRoot)
                    delegate.bindDepartmentDetail(element, element.isRoot(), showRootTitle);
                else
                    delegate.bindFolderInfo(element, departmentSpaceEnabled);
                delegate.setDivider(divider);
            }
            // The single button's label depends on is_frequently_used(): a frequently used
            // department offers removal, any other offers to set it as common use. The text is
            // white on the common-use background color.
            if (swipeEnabled) {
                ((SwipeViewHolder) holder).setMenuItems(new MenuItemBean[]{new MenuItemBean(context.getString(element.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use)).setTextColor(ContextCompat.getColor(context
                        , R.color.white)).setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use))});
                ((SwipeViewHolder) holder).setOnSwipeMenuClickListener(element, new OnSwipeMenuClickListener<Department>() {
                    @Override
                    public void onMenuClick(Department info, View v, MenuItemBean bean, int position, Point absPoint) {
                        if (swipeMenuListener != null) {
                            // Passes the element captured at bind time rather than the info
                            // argument. With no swipeMenuListener set, taps on the button do
                            // nothing.
                            swipeMenuListener.onMenuClick(element, v, bean, position, absPoint);
                        }
                    }
                });
            }
            ((SwipeViewHolder) holder).setSwipeEnabled(swipeEnabled);
        }
    }

    @Override
    protected Class getItemClass() {
        return Department.class;
    }

    /**
     * Call before rows are created; see the layoutRes field.
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setCheckRoot(boolean checkRoot) {
        this.checkRoot = checkRoot;
    }

    public void setShowRootTitle(boolean showRootTitle) {
        this.showRootTitle = showRootTitle;
    }

    /**
     * Whether the enterprise's department spaces are on (space department status 1).
     */
    public void setDepartmentSpaceEnabled(boolean departmentSpaceEnabled) {
        this.departmentSpaceEnabled = departmentSpaceEnabled;
    }

    public void setSwipeMenuListener(OnSwipeMenuClickListener<Department> swipeMenuListener) {
        this.swipeMenuListener = swipeMenuListener;
    }
}
