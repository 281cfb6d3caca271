/*
 * Renders process actors that have not finished as rows with an avatar, a name and a contact line,
 * and reports taps on the more icon to an optional listener. isForViewType accepts a ProcessActor
 * only when hasFinished is false, the negation of the finished-user delegate's test, so the two
 * delegates split actors between them. The listener should be set before binding, because
 * onBindViewHolder reads the field each time it binds a row.
 */
package com.cybezo.process.collection.delegate;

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

public class CollectionUnfinishedUserDelegate extends ListAdapterDelegate<ProcessActor> {

    private Context context;
    /**
     * Only the more icon is wired to this listener; unlike the finished-user delegate, there is no
     * row listener.
     */
    ItemClickListener<ProcessActor> itemClickListener;

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof ProcessActor && !((ProcessActor) o).hasFinished;
    }

    public CollectionUnfinishedUserDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The holder binds ids from this layout, including tv_email, which the finished-user
        // holder does not use.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_user_unfinished, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ProcessActor item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(item);
        if (itemClickListener != null){
            viewHolder.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes on the tapped icon view, the actor and the position captured when the
                    // row was bound.
                    itemClickListener.onItemClick(v, item, position);
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener<ProcessActor> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        @ViewBind(id = R.id.tv_user_name)
        private TextView tvName;
        @ViewBind(id = R.id.tv_email)
        private TextView tvEmail;
        @ViewBind(id = R.id.item_more)
        private ImageView iv_more;
        @ViewBind(id = R.id.icon_area)
        private View iconArea;
        @ViewBind(id = R.id.image)
        private ImageView icon;
        @ViewBind(id = R.id.image_text)
        private TextView iconText;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void bind(ProcessActor processActor) {
            UserItemHolderTools.bindUserAvatar(icon, iconText, processActor.actor, false);
            tvName.setText(processActor.actor.getName());
            // Email is preferred and phone is the fallback. If both are empty, tvEmail is cleared.
            if (!TextUtils.isEmpty(processActor.actor.getEmail())){
                tvEmail.setText(processActor.actor.getEmail());
            }else if (!TextUtils.isEmpty(processActor.actor.getPhone())){
                tvEmail.setText(processActor.actor.getPhone());
            }else {
                // Holders are recycled, so without this an actor with no contact would keep the
                // previous row's email or phone.
                tvEmail.setText("");
            }
        }

        public void setMoreClickListener(View.OnClickListener listener) {
            iv_more.setOnClickListener(listener);
        }
    }
}
