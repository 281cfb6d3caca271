/*
 * Binds a list row that shows a tip text with an arrow image, pointing up when expanded and down
 * when collapsed, and can optionally recolor the text.
 */
package com.cybezo.file.folderlist.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.file.R;

public class ExpandArrowItemHolder extends RecyclerView.ViewHolder {
    private TextView tipView;
    private ImageView arrowView;

    public ExpandArrowItemHolder(View itemView) {
        super(itemView);
        tipView = (TextView) itemView.findViewById(R.id.tips);
        arrowView = (ImageView) itemView.findViewById(R.id.arrow);
    }

    public void bindTip(String tips, boolean isExpand) {
        bindTipWithColor(tips, isExpand, -1);
    }

    /**
     * A color of -1 means no change, so the text keeps its current color; bindTip relies on this
     * by passing -1.
     */
    public void bindTipWithColor(String tips, boolean isExpand, int color) {
        tipView.setText(tips);
        arrowView.setImageResource(isExpand ? R.drawable.vector_arrow_up : R.drawable.vector_arrow_down);
        if(color != -1)
            tipView.setTextColor(color);
    }
}
