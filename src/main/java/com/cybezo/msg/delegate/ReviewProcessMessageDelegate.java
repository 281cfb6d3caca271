package com.cybezo.msg.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.view.BaseMessageItemHolder;

/**
 * Messages of a review process (invited, passed, rejected, sent back, commented, closed): the
 * review's name, who acted and the text.
 */
public class ReviewProcessMessageDelegate extends BaseMessageDelegate<Message.ReviewProcessBundle> {

    public ReviewProcessMessageDelegate(Context context) {
        super(context);
    }

    @Override
    protected MessageType[] getMessageTypes() {
        return new MessageType[]{MessageType.review};
    }

    @Override
    protected Class<Message.ReviewProcessBundle> getBundleClass() {
        return Message.ReviewProcessBundle.class;
    }

    @Override
    protected BaseMessageItemHolder<Message.ReviewProcessBundle> createHolder(ViewGroup parent) {
        return new BaseMessageItemHolder<Message.ReviewProcessBundle>(context, parent) {
            @Override
            protected int getIconResId(Message msg, Message.ReviewProcessBundle review) {
                return R.drawable.vector_message_review;
            }

            @Override
            protected CharSequence getInfoText(Message msg, Message.ReviewProcessBundle review) {
                return review.is_voice ? context.getString(R.string.voice_message) : review.content;
            }

            @Override
            protected CharSequence getDescName(Message msg, Message.ReviewProcessBundle review) {
                return review.reviewer_full_name;
            }

            @Override
            protected CharSequence getTitleText(Message msg, Message.ReviewProcessBundle review) {
                return review.review_name;
            }
        };
    }
}
