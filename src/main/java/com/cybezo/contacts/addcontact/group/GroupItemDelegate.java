/*
 * Draws Group rows in the member lists. It reuses MemberItemDelegate's row and check handling and
 * supplies the row class, a member-count description and a fixed group icon.
 */
package com.cybezo.contacts.addcontact.group;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.contacts.delegate.MemberItemDelegate;
import com.cybezo.model.user.Group;

/**
 * A group in a member list: group icon, name and member count.
 */
public class GroupItemDelegate extends MemberItemDelegate<Group> {

    public GroupItemDelegate(Context context, boolean selectable, boolean allowMultiple) {
        super(context, selectable, allowMultiple);
    }

    @Override
    protected Class getItemClass() {
        return Group.class;
    }

    @Override
    protected String getItemDescription(Group item) {
        return context.getString(R.string.member_by_count, item.getUser_count());
    }

    @Override
    protected void bindIcon(ImageView icon, TextView iconText, Group item) {
        // The text icon is hidden and the image shown, because every group gets the same drawable
        // whatever the item holds.
        iconText.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.vector_circle_group);
    }
}
