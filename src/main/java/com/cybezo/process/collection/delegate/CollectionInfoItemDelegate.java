/*
 * Binds a collection process to a summary row showing its title, deadline, upload progress and a
 * coloured status. The delegate declares its item type through getItemClass rather than
 * isForViewType, inflates layout_item_my_collection and hands every bind straight to the holder.
 * The holder also answers ListDividerItemDecoration with one divider drawable, loaded from the
 * Context in its constructor. This delegate attaches no click listener itself; the holder only
 * exposes setRowClickListener for the whole row.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.process.CollectionProcess;

import java.util.List;

public class CollectionInfoItemDelegate extends ListAdapterDelegate<CollectionProcess> {

    private Context context;

    public CollectionInfoItemDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected Class getItemClass() {
        // Names CollectionProcess as the item class this delegate handles; isForViewType is not
        // overridden here.
        return CollectionProcess.class;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_my_collection, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull CollectionProcess item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((ViewHolder) holder).bind(item);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface{
        @ViewBind(id = R.id.tv_title)
        private TextView tvTitle;
        @ViewBind(id = R.id.tv_deadline)
        private TextView tvDeadline;
        @ViewBind(id = R.id.iv_status)
        private ImageView ivStatus;
        @ViewBind(id = R.id.tv_status)
        private TextView tvStatus;
        @ViewBind(id = R.id.tv_progress)
        private TextView tvProgress;
        private View rootView;
        private Drawable dividerDrawable;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
            rootView = itemView;
            // Loaded once per holder and returned for every position by getDividerDrawable.
            dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_list_manage_my_collection);
        }

        public void bind(CollectionProcess process){
            tvTitle.setText(process.name);
            // A zero or negative expiry means no deadline, shown as the deadline label followed by
            // the "none" string. Otherwise the seconds are multiplied by 1000 into milliseconds
            // for TimeUtils.formatTime, so 90 becomes 90000.
            if (process.expired <=0){
                String deadLine = context.getString(R.string.deadline_with_colon) +
                        context.getString(R.string.none);
                tvDeadline.setText(deadLine);
            }else {
                // expired is in seconds
                String deadLine = context.getString(R.string.deadline_with_colon) +
                        TimeUtils.formatTime(process.expired * 1000);
                tvDeadline.setText(deadLine);
            }
            // With no progress data both counts show as zero. Anonymous processes show only the
            // uploaded count, and others add the not-uploaded count after a " · " separator.
            if (process.progress == null){
                if (process.is_anonymous){
                    tvProgress.setText(context.getString(R.string.has_upload, 0));
                }else{
                    String progress = context.getString(R.string.has_upload, 0) + " · " +
                            context.getString(R.string.has_not_upload, 0);
                    tvProgress.setText(progress);
                }
            }else {
                if (process.is_anonymous){
                    tvProgress.setText(context.getString(R.string.has_upload, process.progress.finished_count));
                }else {
                    // The not-uploaded count is derived: total_count 5 with finished_count 2
                    // formats has_upload with 2 and has_not_upload with 3, joined by " · ".
                    String progress = context.getString(R.string.has_upload, process.progress.finished_count) + " · " +
                            context.getString(R.string.has_not_upload, process.progress.total_count - process.progress.finished_count);
                    tvProgress.setText(progress);
                }
            }

            // Expired or closed takes precedence over validity, so a process that is both closed
            // and invalid shows red with the expired text. Only open, unexpired processes reach
            // the validity check, which picks grey for invalid and green for in progress.
            if (process.is_expired || process.is_closed){
                // mutate() gives this ImageView its own drawable state, so the tint does not carry
                // over to other views that share the same drawable resource.
                DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#ff5555"));
                tvStatus.setTextColor(Color.parseColor("#ff5555"));
                tvStatus.setText(context.getString(R.string.is_expired));
            }else {
                if (!process.is_valid){
                    DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#dbdcdd"));
                    tvStatus.setTextColor(Color.parseColor("#dbdcdd"));
                    tvStatus.setText(context.getString(R.string.is_invalid));
                }else {
                    DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#00cf72"));
                    tvStatus.setTextColor(Color.parseColor("#00cf72"));
                    tvStatus.setText(context.getString(R.string.in_progress));
                }
            }
        }

        public void setRowClickListener(View.OnClickListener listener){
            // Listens on the whole item view, unlike the user delegates, which listen on
            // individual sub-views.
            rootView.setOnClickListener(listener);
        }

        @Override
        public Drawable getDividerDrawable(int position) {
            return dividerDrawable;
        }
    }
}
