/*
 * Renders DividerElement rows for the list adapter. onCreateViewHolder inflates the divider layout
 * into a DividerHolder, which records the layout's own gap height and both backgrounds once,
 * before anything changes them. Each bind then applies the element's height, colors and line
 * visibility, falling back to those recorded values wherever the element leaves a field unset.
 */
package com.cybezo.base.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.R;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;

import java.util.List;

/**
 * Shows a DividerElement with R.layout.layout_divider (R.id.space, the gap, above R.id.divider,
 * the line). The row separates the row above it from what follows, so that row draws no divider
 * of its own.
 */
public class DividerElementDelegate extends ListAdapterDelegate<DividerElement> {
    private final Context context;

    public DividerElementDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected Class getItemClass() {
        return DividerElement.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        return new DividerHolder(LayoutInflater.from(context).inflate(R.layout.layout_divider, parent, false));
    }

    @Override
    protected void onBindViewHolder(DividerElement item, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ((DividerHolder) holder).bind(item);
    }

    static class DividerHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.PreviousDividerInterface {
        final View spaceView;
        final View lineView;
        final int defaultHeight;
        final Drawable defaultSpaceBackground;
        final Drawable defaultLineBackground;

        DividerHolder(View itemView) {
            super(itemView);
            spaceView = itemView.findViewById(R.id.space);
            lineView = itemView.findViewById(R.id.divider);
            // The defaults are read here, while the views still hold the layout's values, so a
            // recycled holder can restore them after another element changed them.
            ViewGroup.LayoutParams params = spaceView.getLayoutParams();
            defaultHeight = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            defaultSpaceBackground = spaceView.getBackground();
            defaultLineBackground = lineView.getBackground();
        }

        void bind(DividerElement element) {
            // every part is set on each bind: a recycled row may show another element's look
            ViewGroup.LayoutParams params = spaceView.getLayoutParams();
            if (params != null) {
                // An element with height 24 gets a 24 px gap; a later element with null height
                // restores defaultHeight. setLayoutParams is needed for the new height to be laid
                // out.
                params.height = element.height != null ? element.height : defaultHeight;
                spaceView.setLayoutParams(params);
            }
            // A bgColor of 0 always means the layout's background, so fully transparent black
            // cannot be requested through this field.
            if (element.bgColor != 0) {
                spaceView.setBackgroundColor(element.bgColor);
            } else {
                spaceView.setBackground(defaultSpaceBackground);
            }
            if (element.lineColor != 0) {
                lineView.setBackgroundColor(element.lineColor);
            } else {
                lineView.setBackground(defaultLineBackground);
            }
            lineView.setVisibility(element.lineVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean isPreviousDivider() {
            return true;
        }
    }
}
