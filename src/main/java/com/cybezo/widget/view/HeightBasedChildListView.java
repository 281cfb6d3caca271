package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for lists placed inside a scrolling page (it does not
 * scroll itself).
 */
public class HeightBasedChildListView extends ListView {

    public HeightBasedChildListView(Context context) {
        super(context);
    }

    public HeightBasedChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the largest size an AT_MOST spec can carry: every row is measured and laid out
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
