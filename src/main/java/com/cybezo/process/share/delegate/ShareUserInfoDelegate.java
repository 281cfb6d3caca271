/*
 * Lists the people taking part in a share process, one row per ProcessActor, showing an avatar, a
 * name and a contact line. onBindViewHolder fills the row. When the delegate holds an item click
 * listener, it also wires the holder's more icon to report the actor and its position through that
 * listener.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.process.ProcessActor;

import java.util.List;

public class ShareUserInfoDelegate extends ListAdapterDelegate<ProcessActor> {
    private Context context;

    public ShareUserInfoDelegate(Context context) {
        this.context = context;
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        return data instanceof ProcessActor;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_user_unfinished, parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ProcessActor item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(item);
        if (itemClickListener != null) {
            // A new listener is built on every bind. It captures this bind's item and position, so
            // a click reports the values from the latest bind of this holder.
            viewHolder.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, item, position);
                }
            });
        }
    }

    /**
     * Read at bind time. A listener set after rows are bound reaches only rows bound afterwards,
     * and null leaves the more icon without a new listener.
     */
    ItemClickListener<ProcessActor> itemClickListener;
    public void setItemClickListener(ItemClickListener<ProcessActor> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewBind(id = R.id.tv_user_name)
        private TextView tvName;
        @ViewBind(id = R.id.image_text)
        private TextView iconText;
        @ViewBind(id = R.id.image)
        private ImageView icon;
        @ViewBind(id = R.id.item_more)
        private ImageView iv_more;
        @ViewBind(id = R.id.tv_email)
        private TextView tvEmail;
        @ViewBind(id = R.id.icon_area)
        private View iconArea;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void bind(@NonNull ProcessActor item) {
            // The avatar is drawn into either the image or the text view by UserItemHolderTools.
            // actor is used without a null check here and in the lines below.
            UserItemHolderTools.bindUserAvatar(icon, iconText, item.actor, false);
            tvName.setText(item.actor.getName());
            // The contact line prefers email, then phone. Otherwise it is cleared, so a recycled
            // row does not keep a previous actor's text.
            if (!TextUtils.isEmpty(item.actor.getEmail())) {
                tvEmail.setText(item.actor.getEmail());
            } else if (!TextUtils.isEmpty(item.actor.getPhone())) {
                tvEmail.setText(item.actor.getPhone());
            } else {
                tvEmail.setText("");
            }
            iv_more.setVisibility(View.GONE);
        }

        public void setMoreClickListener(View.OnClickListener moreClickListener) {
            iv_more.setOnClickListener(moreClickListener);
        }
    }
}
