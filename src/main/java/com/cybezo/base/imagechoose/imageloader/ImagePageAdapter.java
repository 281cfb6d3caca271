package com.cybezo.base.imagechoose.imageloader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cybezo.base.R;
import com.cybezo.base.imagechoose.utils.CommonAdapter;
import com.cybezo.base.imagechoose.utils.ImageViewHolder;
import com.cybezo.image.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of local image (and video) paths with a check mark per cell. Which paths are selected is
 * kept by the page (isItemSelected / onItemSelectChanged); a tap toggles the cell, and a new
 * selection first lets the page prepare (single mode clears the old one) and ask whether another
 * item may be added.
 */
public abstract class ImagePageAdapter extends CommonAdapter<String> {
    private final boolean singleSelected;
    private final ImageSize imageSize;

    public ImagePageAdapter(Context context, int layoutId, boolean singleSelected, ImageSize imageSize) {
        super(context, new ArrayList<String>(), layoutId);
        this.singleSelected = singleSelected;
        this.imageSize = imageSize;
    }

    public void setData(List<String> paths) {
        items.clear();
        if (paths != null) {
            items.addAll(paths);
        }
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void convert(ImageViewHolder helper, final String path) {
        ImageView imageView = helper.getView(R.id.id_item_image);
        final CheckBox checkBox = helper.getView(R.id.id_item_select);
        // Square cells of the size the page worked out for its columns.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null && imageSize != null && params.height != imageSize.getHeight()) {
            params.height = imageSize.getHeight();
            imageView.setLayoutParams(params);
        }
        RequestOptions options = RequestOptions.centerCropTransform();
        if (imageSize != null) {
            options = options.override(imageSize.getWidth(), imageSize.getHeight());
        }
        Glide.with(context).load(new File(path)).apply(options).into(imageView);
        checkBox.setChecked(isItemSelected(path));
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(path, checkBox);
            }
        });
    }

    private void toggle(String path, CheckBox checkBox) {
        if (isItemSelected(path)) {
            onItemSelectChanged(path, false);
        } else {
            onPrepareSelect();
            if (canSelectMore()) {
                onItemSelectChanged(path, true);
            }
        }
        if (singleSelected) {
            // The previous pick may sit in any other cell.
            notifyDataSetChanged();
        } else {
            checkBox.setChecked(isItemSelected(path));
        }
    }

    public abstract boolean isItemSelected(String item);

    public abstract void onItemSelectChanged(String item, boolean selected);

    /**
     * Called before an item is added to the selection.
     */
    public abstract void onPrepareSelect();

    /**
     * Whether one more item may be selected; the page tells the user when not.
     */
    public abstract boolean canSelectMore();
}
