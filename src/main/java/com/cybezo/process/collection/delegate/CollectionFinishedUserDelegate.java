/*
 * Renders process actors that have finished as rows with an avatar, a name, a divider and a more
 * icon, and forwards taps to two optional listeners. The adapter asks isForViewType, which accepts
 * only ProcessActor objects whose hasFinished is true. It then inflates layout_user_finished in
 * onCreateViewHolder and fills the row in onBindViewHolder. The listeners should be set before
 * rows are bound, because each bind reads the current listener fields and wraps them in click
 * handlers that pass on the view, the item and the position.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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

public class CollectionFinishedUserDelegate extends ListAdapterDelegate<ProcessActor> {

    private Context context;
    /**
     * Both listeners are optional. When one is null, the bind step attaches no handler for its
     * target.
     */
    ItemClickListener<ProcessActor> itemClickListener;
    ItemClickListener<ProcessActor> moreClickListener;

    @Override
    public boolean isForViewType(@NonNull Object o) {
        // The unfinished-user delegate uses the negation of this test, so each ProcessActor
        // matches exactly one of the two delegates.
        return o instanceof ProcessActor && ((ProcessActor) o).hasFinished;
    }

    public CollectionFinishedUserDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates with attachToRoot set to false, so RecyclerView adds the row to the parent
        // itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_user_finished, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ProcessActor item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The divider is hidden only for the row at adapter position 2; rows at every other
        // position show it.
        viewHolder.divider.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        viewHolder.bind(item);
        if (itemClickListener != null){
            viewHolder.setRowClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on is the one captured at bind time, not one looked up
                    // at tap time.
                    itemClickListener.onItemClick(v, item, position);
                }
            });
        }
        if (moreClickListener != null){
            viewHolder.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row and more handlers receive the same item and bind-time position; only
                    // the tapped view differs.
                    moreClickListener.onItemClick(v, item, position);
                }
            });
        }

    }

    public void setItemClickListener(ItemClickListener<ProcessActor> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreClickListener(ItemClickListener<ProcessActor> moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        @ViewBind(id = R.id.tv_user_name)
        private TextView tvName;
        @ViewBind(id = R.id.item_more)
        private ImageView iv_more;
        @ViewBind(id = R.id.icon_area)
        private View iconArea;
        @ViewBind(id = R.id.image)
        private ImageView icon;
        @ViewBind(id = R.id.image_text)
        private TextView iconText;
        @ViewBind(id = R.id.divider)
        private View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void bind(ProcessActor processActor) {
            UserItemHolderTools.bindUserAvatar(icon, iconText, processActor.actor, false);
            tvName.setText(processActor.actor.getName());
        }

        public void setRowClickListener(View.OnClickListener listener) {
            // Row taps are caught on the avatar area and the name rather than on the whole item
            // view, which leaves the more icon with its own handler.
            iconArea.setOnClickListener(listener);
            tvName.setOnClickListener(listener);
        }

        public void setMoreClickListener(View.OnClickListener listener) {
            iv_more.setOnClickListener(listener);
        }
    }
}
