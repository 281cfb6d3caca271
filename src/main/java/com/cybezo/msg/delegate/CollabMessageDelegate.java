/*
 * Renders collaboration messages in a message list. It is the delegate CollabMessageListActivity
 * registers, and the wrapper messages built there match it because their type is collab and their
 * latest child is the CollabItemBundle itself.
 */
package com.cybezo.msg.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.view.BaseMessageItemHolder;

/**
 * Collaboration invitations and changes: the folder's name, who invited and the invitation's
 * message (or the group invited).
 */
public class CollabMessageDelegate extends BaseMessageDelegate<Message.CollabItemBundle> {

    public CollabMessageDelegate(Context context) {
        super(context);
    }

    @Override
    protected MessageType[] getMessageTypes() {
        return new MessageType[]{MessageType.collab};
    }

    @Override
    protected Class<Message.CollabItemBundle> getBundleClass() {
        return Message.CollabItemBundle.class;
    }

    @Override
    protected BaseMessageItemHolder<Message.CollabItemBundle> createHolder(ViewGroup parent) {
        return new BaseMessageItemHolder<Message.CollabItemBundle>(context, parent) {
            @Override
            protected int getIconResId(Message msg, Message.CollabItemBundle collab) {
                return R.drawable.vector_message_collab;
            }

            @Override
            protected CharSequence getInfoText(Message msg, Message.CollabItemBundle collab) {
                // The invitation text wins when it is not empty; for example, a null or empty
                // invitation_message with group_name set shows the group name.
                return !TextUtils.isEmpty(collab.invitation_message) ? collab.invitation_message : collab.group_name;
            }

            @Override
            protected CharSequence getDescName(Message msg, Message.CollabItemBundle collab) {
                // The subtitle is the inviter's name, the same field the invitation screen shows
                // as the sender.
                return collab.sender_name;
            }

            @Override
            protected CharSequence getTitleText(Message msg, Message.CollabItemBundle collab) {
                // The title is the shared item's name.
                return collab.item_name;
            }
        };
    }
}
