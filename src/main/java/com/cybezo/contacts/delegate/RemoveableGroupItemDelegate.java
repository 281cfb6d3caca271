/*
 * Binds a selected Group in the removable row, with the fixed group icon and the group's own name.
 * Row taps go to an optional listener, and the remove button is handled by the base class.
 */
package com.cybezo.contacts.delegate;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.model.user.Group;

/**
 * A selected group with a remove button.
 */
public class RemoveableGroupItemDelegate extends RemoveableMemberItemDelegate<Group> {
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnMemberClickListener onMemberClickListener;

    public RemoveableGroupItemDelegate(Fragment page) {
        super(page);
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.onMemberClickListener = listener;
    }

    @Override
    protected Class getItemClass() {
        return Group.class;
    }

    @Override
    protected void bindIcon(ImageView icon, TextView iconText, Group item) {
        // The letter text is hidden so that a recycled row does not keep a contact's avatar
        // letters.
        iconText.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.vector_circle_group);
    }

    @Override
    protected void onMemberClick(View itemView, Group item, int position) {
        if (onMemberClickListener != null) {
            onMemberClickListener.onMemberClick(itemView, item, position);
        }
    }

    /**
     * Receives the tapped group and its current adapter position.
     */
    public interface OnMemberClickListener {
        void onMemberClick(View itemView, Group member, int position);
    }
}
