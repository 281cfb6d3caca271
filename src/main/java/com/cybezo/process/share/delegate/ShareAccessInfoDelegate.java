/*
 * Shows three counters of a SharedLink in one info row: views, previews and total downloads. The
 * holder is inflated from the access-info layout. onBindViewHolder ignores payloads, so every bind
 * rewrites all three numbers.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.DataTypes;

import java.util.List;

public class ShareAccessInfoDelegate extends ListAdapterDelegate<DataTypes.SharedLink> {
    private Context context;

    public ShareAccessInfoDelegate(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_share_access_info, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull DataTypes.SharedLink item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(item);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewBind(id = R.id.tv_access)
        private TextView tvAccess;
        @ViewBind(id = R.id.tv_preview)
        private TextView tvPreview;
        @ViewBind(id = R.id.tv_download)
        private TextView tvDownload;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        /**
         * view_count fills tvAccess, preview_count fills tvPreview and download_count_total fills
         * tvDownload. Each value is written as plain text with no grouping or abbreviation.
         */
        public void bind(@NonNull DataTypes.SharedLink store) {
            tvAccess.setText(String.valueOf(store.view_count));
            tvPreview.setText(String.valueOf(store.preview_count));
            tvDownload.setText(String.valueOf(store.download_count_total));
        }
    }
}
