/*
 * Shows a list of file items as fixed-size thumbnails in a RecyclerView. onCreateViewHolder
 * delegates to createItemView, which inflates one cell and sizes its image view to thumbSize.
 * onBindViewHolder delegates to bindItemView, which shows a loading drawable and asks
 * ImageLoaderHelper for the item's image_256 thumbnail. The whole list is replaced through
 * setItems, and the click listener held here is handed to each new cell.
 */
package com.cybezo.file.preview.imagegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.file.R;
import com.cybezo.image.ImageSize;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class PreviewThumbGridAdapter extends RecyclerView.Adapter  {
    protected Context context;
    private LayoutInflater inflater;

    /**
     * Starts empty, so getItemCount returns 0 before setItems is ever called.
     */
    private ArrayList<FileItem> items = new ArrayList<>();
    /**
     * -1 means no folder.
     */
    private long folderId = -1;
    private PreviewItemViewHolder.OnItemClickListener itemClickListener;

    public PreviewThumbGridAdapter(Context context, ImageSize thumbSize, long folderId, PreviewItemViewHolder.OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.thumbSize = thumbSize;
        this.folderId = folderId;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * The width and height applied to every cell's image view in createItemView.
     */
    private ImageSize thumbSize;

    /**
     * Convenience form that passes -1 as the folder id, which means no folder.
     */
    public PreviewThumbGridAdapter(Context context, ImageSize thumbSize, PreviewItemViewHolder.OnItemClickListener itemClickListener) {
        this(context, thumbSize, -1, itemClickListener);
    }

    /**
     * Only holders created after this call get the new listener, because createItemView passes the
     * listener to each holder when the holder is built.
     */
    public void setOnItemClickListener(PreviewItemViewHolder.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public PreviewItemViewHolder createItemView(ViewGroup viewGroup, int i) {
        // Inflated with no parent; the image view's layout params are then overwritten with
        // thumbSize.
        View view = inflater.inflate(R.layout.preview_image_pager_item_layout, null, false);
        PreviewItemViewHolder viewHolder = new PreviewItemViewHolder(view, itemClickListener);
        ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
        layoutParams.width = thumbSize.getWidth();
        layoutParams.height = thumbSize.getHeight();
        viewHolder.imageView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    public void bindItemView(final PreviewItemViewHolder holder, int i) {
        FileItem item = items.get(i);
        holder.pageNumberView.setVisibility(View.GONE);
        // Resetting to the loading drawable before the request keeps a recycled cell from showing
        // its previous item's thumbnail while the new one loads.
        holder.imageView.setImageResource(R.drawable.vector_preview_loading);
        // The thumbnail is looked up by the item's file version key and id in the image_256
        // category, and the loading drawable is passed to the loader as well; every listener
        // callback is empty.
        ImageLoaderHelper.getInstance(context).loadThumbnail(holder.imageView, item.getFile_version_key(), item.getId(), PreviewType.Category.image_256,
                R.drawable.vector_preview_loading, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

    }

    @Override
    public int getItemCount() {
        // Returns 0 when setItems was given null.
        return items != null ? items.size() : 0;
    }

    public void setItems(ArrayList<FileItem> items) {
        // Stores the caller's list itself rather than a copy, then redraws every cell.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemView only ever builds PreviewItemViewHolder instances.
        bindItemView((PreviewItemViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }
}
