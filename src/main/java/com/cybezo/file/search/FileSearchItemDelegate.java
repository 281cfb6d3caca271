/*
 * Creates and binds search-hit rows for a list adapter. Each row is a FileSearchInfoHolder inside
 * a SwipeViewHolder with swiping turned off, bound to a SearchItem and given the shared divider.
 */
package com.cybezo.file.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.model.item.SearchItem;

import java.util.List;

/**
 * A file or folder search hit (file_search_item, FileSearchInfoHolder inside a SwipeViewHolder):
 * name and content with the hits highlighted, path and labels. Rows don't swipe.
 */
public class FileSearchItemDelegate extends ListAdapterDelegate<SearchItem> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Loaded once in the constructor and set on every bound row.
     */
    private final Drawable divider;

    public FileSearchItemDelegate(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        SwipeViewHolder holder = new SwipeViewHolder(context, parent, new FileSearchInfoHolder(context, inflater.inflate(R.layout.file_search_result_item, parent, false)));
        holder.setSwipeEnabled(false);
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull SearchItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Holders of any other kind are left untouched; payloads aren't used, so every bind
        // redraws the full row.
        if (holder instanceof SwipeViewHolder && ((SwipeViewHolder) holder).contentHolder instanceof FileSearchInfoHolder) {
            FileSearchInfoHolder infoHolder = (FileSearchInfoHolder) ((SwipeViewHolder) holder).contentHolder;
            infoHolder.bindSearchItem(item);
            infoHolder.setDividerDrawable(divider);
        }
    }

    @Override
    protected Class getItemClass() {
        // The item class this delegate handles.
        return SearchItem.class;
    }
}
