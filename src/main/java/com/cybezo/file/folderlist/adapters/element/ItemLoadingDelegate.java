package com.cybezo.file.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;

import java.io.Serializable;
import java.util.List;

/**
 * A row with a small spinner, shown in place of a section's rows while they load.
 */
public class ItemLoadingDelegate extends ListAdapterDelegate<ItemLoadingDelegate.LoadingElement> {
    private final Context context;

    public ItemLoadingDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemHelper.dpToPx(context, 60f)));
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = SystemHelper.dpToPx(context, 24f);
        frame.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull LoadingElement element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
    }

    @Override
    protected Class getItemClass() {
        return LoadingElement.class;
    }

    /**
     * The item that stands for "still loading".
     */
    public static class LoadingElement implements Serializable {
    }
}
