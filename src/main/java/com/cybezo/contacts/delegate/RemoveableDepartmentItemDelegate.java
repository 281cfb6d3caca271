/*
 * Binds a selected Department in the removable row, with the fixed department icon. Its name comes
 * from the same helper the selectable department row uses. Row taps go to an optional listener,
 * and the remove button is handled by the base class.
 */
package com.cybezo.contacts.delegate;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.CybezoTextUtils;
import com.cybezo.model.department.Department;

/**
 * A selected department with a remove button.
 */
public class RemoveableDepartmentItemDelegate extends RemoveableMemberItemDelegate<Department> {
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnMemberClickListener onMemberClickListener;

    public RemoveableDepartmentItemDelegate(Fragment page) {
        super(page);
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.onMemberClickListener = listener;
    }

    @Override
    protected Class getItemClass() {
        return Department.class;
    }

    @Override
    protected String getItemName(Department item) {
        // The shared helper supplies the display name instead of getName, so this row matches the
        // selectable department row.
        return CybezoTextUtils.getDepartmentName(item);
    }

    @Override
    protected void bindIcon(ImageView icon, TextView iconText, Department item) {
        // Only the image is set here; the letter text is hidden so that a recycled row does not
        // keep a contact's avatar letters.
        iconText.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.vector_circle_department);
    }

    @Override
    protected void onMemberClick(View itemView, Department item, int position) {
        if (onMemberClickListener != null) {
            onMemberClickListener.onMemberClick(itemView, item, position);
        }
    }

    /**
     * Receives the tapped department and its current adapter position.
     */
    public interface OnMemberClickListener {
        void onMemberClick(View itemView, Department member, int position);
    }
}
