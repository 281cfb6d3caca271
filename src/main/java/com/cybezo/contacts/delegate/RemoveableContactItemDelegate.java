/*
 * Binds a selected Contact in the removable row, with the avatar drawn by the shared user helper.
 * Row taps go to an optional OnMemberClickListener, and the remove button is handled by the base
 * class.
 */
package com.cybezo.contacts.delegate;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.model.user.Contact;

/**
 * A selected colleague with a remove button.
 */
public class RemoveableContactItemDelegate extends RemoveableMemberItemDelegate<Contact> {
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnMemberClickListener onMemberClickListener;

    public RemoveableContactItemDelegate(Fragment page) {
        super(page);
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.onMemberClickListener = listener;
    }

    @Override
    protected Class getItemClass() {
        return Contact.class;
    }

    @Override
    protected void bindIcon(ImageView icon, TextView iconText, Contact item) {
        UserItemHolderTools.bindUserAvatar(icon, iconText, item, false);
    }

    @Override
    protected void onMemberClick(View itemView, Contact item, int position) {
        if (onMemberClickListener != null) {
            onMemberClickListener.onMemberClick(itemView, item, position);
        }
    }

    /**
     * Receives the tapped colleague and the adapter position read at tap time, which the base
     * class never passes as NO_POSITION.
     */
    public interface OnMemberClickListener {
        void onMemberClick(View itemView, Contact member, int position);
    }
}
