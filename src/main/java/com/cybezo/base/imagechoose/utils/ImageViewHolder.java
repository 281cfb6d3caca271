package com.cybezo.base.imagechoose.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Holder of one row of a {@link CommonAdapter}: inflates the row once, keeps it as the row view's
 * tag and caches the child views it was asked for.
 */
public class ImageViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final Context context;

    private ImageViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or a new row when there is none.
     */
    public static ImageViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ImageViewHolder) {
            return (ImageViewHolder) convertView.getTag();
        }
        return new ImageViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ImageViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Shows the local image or video frame at path, cropped to the view; an empty path clears it.
     */
    public ImageViewHolder setImage(int viewId, String path) {
        ImageView view = getView(viewId);
        if (TextUtils.isEmpty(path)) {
            Glide.with(context).clear(view);
            view.setImageDrawable(null);
        } else {
            Glide.with(context).load(new File(path)).apply(RequestOptions.centerCropTransform()).into(view);
        }
        return this;
    }
}
