/*
 * Renders file-comment rows. It matches only comment messages whose latest child is a
 * CommentBundle, and it fills the title, subtitle and info line from that bundle.
 */
package com.cybezo.msg.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.view.BaseMessageItemHolder;

/**
 * Comments on a file: the file's name, who commented and what (or that it was a voice comment).
 */
public class CommentMessageDelegate extends BaseMessageDelegate<Message.CommentBundle> {

    public CommentMessageDelegate(Context context) {
        super(context);
    }

    @Override
    protected MessageType[] getMessageTypes() {
        return new MessageType[]{MessageType.comment};
    }

    @Override
    protected Class<Message.CommentBundle> getBundleClass() {
        return Message.CommentBundle.class;
    }

    @Override
    protected BaseMessageItemHolder<Message.CommentBundle> createHolder(ViewGroup parent) {
        return new BaseMessageItemHolder<Message.CommentBundle>(context, parent) {
            @Override
            protected int getIconResId(Message msg, Message.CommentBundle comment) {
                return R.drawable.vector_message_comment;
            }

            @Override
            protected CharSequence getInfoText(Message msg, Message.CommentBundle comment) {
                // A voice comment shows the fixed voice label, so its content string, if any, is
                // not displayed.
                return comment.is_voice ? context.getString(R.string.voice_message) : comment.content;
            }

            @Override
            protected CharSequence getDescName(Message msg, Message.CommentBundle comment) {
                // The subtitle is the commenter's full name.
                return comment.user_full_name;
            }

            @Override
            protected CharSequence getTitleText(Message msg, Message.CommentBundle comment) {
                // The title is the name of the commented item.
                return comment.item_name;
            }
        };
    }
}
