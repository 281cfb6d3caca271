/*
 * Creates and binds list rows for offline-download records that have not succeeded.
 * onCreateViewHolder inflates the transfer row and wraps it in an OfflineRecordHolder;
 * onBindViewHolder fills it from the record and wires three click listeners that ask OfflineHelper
 * to enqueue, pause or cancel the record's file item. One divider drawable, loaded in the
 * constructor, is handed to every bound holder.
 */
package com.cybezo.file.transfer.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.transfer.holder.OfflineRecordHolder;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;

import java.util.List;

public class OfflineRecordDelegate extends ListAdapterDelegate<NewOfflineRecord> {
    private Context context;
    protected Drawable dividerDrawable;

    public OfflineRecordDelegate(Context c) {
        context = c;
        // Loaded once and shared by every row this delegate binds.
        dividerDrawable = ContextCompat.getDrawable(c, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Not attached here; the RecyclerView adds the row itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.transfer_item, parent, false);
        return new OfflineRecordHolder(context, inflate);
    }

    @Override
    protected void onBindViewHolder(@NonNull NewOfflineRecord o, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Listeners are set again on every bind, because holders are recycled and each listener
        // must capture the record now shown.
        final NewOfflineRecord record = o;
        OfflineRecordHolder offlineRecordHolder = (OfflineRecordHolder) holder;
        offlineRecordHolder.bind(record);
        // A failed row is tried again; the state button pauses or resumes; the close icon drops
        // the download.
        offlineRecordHolder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a row in any state other than failed does nothing.
                if (OfflineState.isFailed(record.getState())) {
                    OfflineHelper.INSTANCE.enqueue(record.fileItem);
                }
            }
        });
        offlineRecordHolder.setOnStateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read when clicked, not when bound, so the action follows the
                // record's current state.
                OfflineState state = record.getState();
                if (OfflineState.isExecuting(state) || OfflineState.isWaiting(state) || OfflineState.isReady(state)) {
                    OfflineHelper.INSTANCE.pause(record.fileItem);
                } else {
                    // Any other state, such as failed, queues the file again.
                    OfflineHelper.INSTANCE.enqueue(record.fileItem);
                }
            }
        });
        offlineRecordHolder.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfflineHelper.INSTANCE.cancel(record.fileItem);
            }
        });
        offlineRecordHolder.setDividerDrawable(dividerDrawable);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        // Succeeded records are not claimed by this delegate, so they get no row from it.
        return item instanceof NewOfflineRecord && !OfflineState.isSucceed(((NewOfflineRecord) item).getState());
    }
}
