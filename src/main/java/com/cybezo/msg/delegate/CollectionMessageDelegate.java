/*
 * Renders file-collection rows for two message types at once, and each must carry a
 * CollectionBundle as its latest child to match. Unlike the comment, collaboration and review
 * rows, the info line comes from the parent message's own content rather than from the bundle.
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
 * File collections: invitations to hand in files and notices to the collection's owner. The
 * collection's name, who acted and the message text.
 */
public class CollectionMessageDelegate extends BaseMessageDelegate<Message.CollectionBundle> {

    public CollectionMessageDelegate(Context context) {
        super(context);
    }

    @Override
    protected MessageType[] getMessageTypes() {
        return new MessageType[]{MessageType.process_collection, MessageType.process_collection_notice};
    }

    @Override
    protected Class<Message.CollectionBundle> getBundleClass() {
        return Message.CollectionBundle.class;
    }

    @Override
    protected BaseMessageItemHolder<Message.CollectionBundle> createHolder(ViewGroup parent) {
        return new BaseMessageItemHolder<Message.CollectionBundle>(context, parent) {
            @Override
            protected int getIconResId(Message msg, Message.CollectionBundle collection) {
                return R.drawable.vector_message_collection;
            }

            @Override
            protected CharSequence getInfoText(Message msg, Message.CollectionBundle collection) {
                return msg.getMessage_content();
            }

            @Override
            protected CharSequence getDescName(Message msg, Message.CollectionBundle collection) {
                // actor_name is preferred; when it is null or empty the row falls back to
                // process_user_name, so an empty actor with process_user_name set shows that name.
                return !TextUtils.isEmpty(collection.actor_name) ? collection.actor_name : collection.process_user_name;
            }

            @Override
            protected CharSequence getTitleText(Message msg, Message.CollectionBundle collection) {
                // The title is the collection's process name taken from the bundle.
                return collection.process_name;
            }
        };
    }
}
