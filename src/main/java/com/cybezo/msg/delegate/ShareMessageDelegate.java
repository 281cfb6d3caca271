package com.cybezo.msg.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.view.BaseMessageItemHolder;

/**
 * Share links sent to the user: the shared item's name, the sender and the share's description.
 */
public class ShareMessageDelegate extends BaseMessageDelegate<Message.ShareItemBundle> {

    public ShareMessageDelegate(Context context) {
        super(context);
    }

    @Override
    protected MessageType[] getMessageTypes() {
        return new MessageType[]{MessageType.share_link};
    }

    @Override
    protected Class<Message.ShareItemBundle> getBundleClass() {
        return Message.ShareItemBundle.class;
    }

    @Override
    protected BaseMessageItemHolder<Message.ShareItemBundle> createHolder(ViewGroup parent) {
        return new BaseMessageItemHolder<Message.ShareItemBundle>(context, parent) {
            @Override
            protected int getIconResId(Message msg, Message.ShareItemBundle share) {
                return R.drawable.vector_message_share;
            }

            @Override
            protected CharSequence getInfoText(Message msg, Message.ShareItemBundle share) {
                return share.description;
            }

            @Override
            protected CharSequence getDescName(Message msg, Message.ShareItemBundle share) {
                return share.sender_full_name;
            }

            @Override
            protected CharSequence getTitleText(Message msg, Message.ShareItemBundle share) {
                return share.item_name;
            }
        };
    }
}
