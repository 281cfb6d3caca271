package com.cybezo.msg.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.view.BaseMessageItemHolder;

/**
 * Review messages of the first kind (a review invitation or comment with its due time): the
 * review's name, the reviewer and the text.
 */
public class ReviewMessageDelegate extends BaseMessageDelegate<Message.ReviewBundle> {

    public ReviewMessageDelegate(Context context) {
        super(context);
    }

    @Override
    protected MessageType[] getMessageTypes() {
        return new MessageType[]{MessageType.review};
    }

    @Override
    protected Class<Message.ReviewBundle> getBundleClass() {
        return Message.ReviewBundle.class;
    }

    @Override
    protected BaseMessageItemHolder<Message.ReviewBundle> createHolder(ViewGroup parent) {
        return new BaseMessageItemHolder<Message.ReviewBundle>(context, parent) {
            @Override
            protected int getIconResId(Message msg, Message.ReviewBundle review) {
                return R.drawable.vector_message_review;
            }

            @Override
            protected CharSequence getInfoText(Message msg, Message.ReviewBundle review) {
                return review.is_voice ? context.getString(R.string.voice_message) : review.content;
            }

            @Override
            protected CharSequence getDescName(Message msg, Message.ReviewBundle review) {
                return review.reviewer_full_name;
            }

            @Override
            protected CharSequence getTitleText(Message msg, Message.ReviewBundle review) {
                return review.review_name;
            }
        };
    }
}
