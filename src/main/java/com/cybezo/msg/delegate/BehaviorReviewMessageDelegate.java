/*
 * Shows behavior-review messages in the message list. It matches only messages of that type whose
 * latest child is a BehaviorReviewBundle, and it fills the row from that bundle through the
 * holder's hooks.
 */
package com.cybezo.msg.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.view.BaseMessageItemHolder;

/**
 * Messages of an approval (behavior review) of a move, copy, share or download: the approval's
 * name, the person concerned and the text.
 */
public class BehaviorReviewMessageDelegate extends BaseMessageDelegate<Message.BehaviorReviewBundle> {

    public BehaviorReviewMessageDelegate(Context context) {
        super(context);
    }

    @Override
    protected MessageType[] getMessageTypes() {
        return new MessageType[]{MessageType.behavior_review};
    }

    @Override
    protected Class<Message.BehaviorReviewBundle> getBundleClass() {
        return Message.BehaviorReviewBundle.class;
    }

    @Override
    protected BaseMessageItemHolder<Message.BehaviorReviewBundle> createHolder(ViewGroup parent) {
        return new BaseMessageItemHolder<Message.BehaviorReviewBundle>(context, parent) {
            @Override
            protected int getIconResId(Message msg, Message.BehaviorReviewBundle review) {
                return R.drawable.vector_message_behavior_review;
            }

            @Override
            protected CharSequence getInfoText(Message msg, Message.BehaviorReviewBundle review) {
                // A voice review shows a fixed voice label in place of its content, so the content
                // is then not shown at all.
                return review.is_voice ? context.getString(R.string.voice_message) : review.content;
            }

            @Override
            protected CharSequence getDescName(Message msg, Message.BehaviorReviewBundle review) {
                // The subtitle is the reviewer's full name taken from the bundle.
                return review.reviewer_full_name;
            }

            @Override
            protected CharSequence getTitleText(Message msg, Message.BehaviorReviewBundle review) {
                // The title is the review name from the bundle, not the parent message's own
                // content.
                return review.review_name;
            }
        };
    }
}
