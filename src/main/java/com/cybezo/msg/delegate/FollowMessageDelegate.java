/*
 * Renders follow rows, matching only follow messages whose latest child is a FollowItemBundle. The
 * info line comes from the parent message's content, and the title comes from the followed item
 * when there is one.
 */
package com.cybezo.msg.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.view.BaseMessageItemHolder;

/**
 * Changes to an item the user follows: the item's name and the message text. Unread follow
 * messages show a dot, not a number.
 */
public class FollowMessageDelegate extends BaseMessageDelegate<Message.FollowItemBundle> {

    public FollowMessageDelegate(Context context) {
        super(context);
    }

    @Override
    protected MessageType[] getMessageTypes() {
        return new MessageType[]{MessageType.follow};
    }

    @Override
    protected Class<Message.FollowItemBundle> getBundleClass() {
        return Message.FollowItemBundle.class;
    }

    @Override
    protected BaseMessageItemHolder<Message.FollowItemBundle> createHolder(ViewGroup parent) {
        return new BaseMessageItemHolder<Message.FollowItemBundle>(context, parent) {
            @Override
            protected int getIconResId(Message msg, Message.FollowItemBundle follow) {
                return R.drawable.vector_message_follow;
            }

            @Override
            protected CharSequence getInfoText(Message msg, Message.FollowItemBundle follow) {
                return msg.getMessage_content();
            }

            @Override
            protected CharSequence getDescName(Message msg, Message.FollowItemBundle follow) {
                // No subtitle: null is returned for every follow row.
                return null;
            }

            @Override
            protected CharSequence getTitleText(Message msg, Message.FollowItemBundle follow) {
                // A bundle without an item gives a null title rather than failing.
                return follow.item != null ? follow.item.getName() : null;
            }

            @Override
            protected boolean isUnreadCountVisible(Message.FollowItemBundle follow) {
                // Returns false for every follow row, so the holder's unread number is hidden
                // whatever the message's unread count is.
                return false;
            }
        };
    }
}
