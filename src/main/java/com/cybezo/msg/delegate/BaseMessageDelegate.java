package com.cybezo.msg.delegate;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.view.BaseMessageItemHolder;

import java.util.List;

/**
 * Row of one kind of message in the message list: the message types it shows and the class of
 * their most recent child message pick the rows, a BaseMessageItemHolder subclass fills them. The
 * row's swipe menu reports "delete" as position 0 and "mark as read" as position 1 to the
 * OnSwipeMenuClickListener.
 *
 * @param <T> the class of the most recent child message of the shown messages
 */
public abstract class BaseMessageDelegate<T extends Message.MessageBundle> extends ListAdapterDelegate<Message> {
    protected final Context context;
    private final Drawable divider;
    private OnSwipeMenuClickListener<Message> onSwipeMenuClickListener;

    public BaseMessageDelegate(Context context) {
        this.context = context;
        this.divider = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
    }

    public void setOnSwipeMenuClickListener(OnSwipeMenuClickListener<Message> listener) {
        this.onSwipeMenuClickListener = listener;
    }

    @Override
    public boolean isForViewType(Object item) {
        if (!(item instanceof Message)) {
            return false;
        }
        Message message = (Message) item;
        return message.isType(getMessageTypes()) && getBundleClass().isInstance(message.getMost_recent_message());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull final Message message, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        final BaseMessageItemHolder<?> holder = (BaseMessageItemHolder<?>) viewHolder;
        holder.closeSwipeMenu();
        holder.bindData(message, divider);
        holder.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick(holder, message, v, R.string.delete, 0);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick(holder, message, v, R.string.mark_as_read, 1);
            }
        });
    }

    private void onMenuClick(BaseMessageItemHolder<?> holder, Message message, View button, int textRes, int position) {
        holder.closeSwipeMenu();
        if (onSwipeMenuClickListener == null) {
            return;
        }
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        Point center = new Point(location[0] + button.getWidth() / 2, location[1] + button.getHeight() / 2);
        onSwipeMenuClickListener.onMenuClick(message, button, new MenuItemBean(context.getString(textRes)), position, center);
    }

    /**
     * The message types whose rows this delegate shows.
     */
    protected abstract MessageType[] getMessageTypes();

    /**
     * The class the most recent child message of those messages has.
     */
    protected abstract Class<T> getBundleClass();

    protected abstract BaseMessageItemHolder<T> createHolder(ViewGroup parent);
}
