package com.cybezo.file.folderselect.folder;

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
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.model.item.BaseItem;

import java.util.List;

/**
 * The rows of a folder selector page: files and folders shown like in the folder list, without
 * the more button and offline state. Which rows may be picked is set by the page through the
 * view-bind filter.
 */
public class FolderSelectItemDelegate extends ListAdapterDelegate<BaseItem> {
    private final Context context;
    private final Drawable divider;

    public FolderSelectItemDelegate(Context context) {
        this.context = context;
        this.divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        return new FileInfoHolder(context, view);
    }

    @Override
    protected void onBindViewHolder(@NonNull BaseItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        FileInfoHolder infoHolder = (FileInfoHolder) holder;
        infoHolder.bindItem(item);
        infoHolder.setMoreVisible(false);
        infoHolder.setDividerDrawable(divider);
    }

    @Override
    protected Class getItemClass() {
        return BaseItem.class;
    }
}
