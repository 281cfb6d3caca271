/*
 * List delegate that draws each UploadFileBeen with an ExtersionUploadItemHolder. The divider
 * drawable is loaded once in the constructor and given to every bound holder.
 */
package com.cybezo.file.upload.external.adapter;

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
import com.cybezo.model.UploadFileBeen;

import java.util.List;

public class ExternsionFileItemDelegate extends ListAdapterDelegate<UploadFileBeen> {

    @NonNull
    private Context context;
    private Drawable divider;

    public ExternsionFileItemDelegate(@NonNull Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.adapter_externsion_file_item, parent, false);
        return new ExtersionUploadItemHolder(context,convertView);
    }

    @Override
    protected void onBindViewHolder(@NonNull UploadFileBeen item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List payloads) {

        ExtersionUploadItemHolder hd = (ExtersionUploadItemHolder) holder;
        hd.bind(item);
        hd.setDividerDrawable(divider);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof UploadFileBeen;
    }
}
