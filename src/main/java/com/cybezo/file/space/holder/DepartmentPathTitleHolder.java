package com.cybezo.file.space.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.department.Department;

import java.util.List;

/**
 * A horizontally scrolling department path (layout_department_path_header): each department of
 * the path by name, joined by arrows, scrolled to the end. Every department but the current one
 * (the last) is drawn as clickable and reported to the click listener.
 */
public class DepartmentPathTitleHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private final HorizontalScrollView scrollView;
    private final LinearLayout container;
    private final int clickableTextColor;
    private final int defaultTextColor;
    private final int arrowRes;
    private ItemClickListener<Department> clickListener;
    private Drawable divider;

    /**
     * @param height             the row's height in pixels
     * @param backgroundColor    the row's background color (a color value, not a resource)
     * @param clickableTextColor color value of the departments that can be tapped
     * @param defaultTextColor   color value of the current department
     * @param arrowRes           drawable between two departments
     */
    public DepartmentPathTitleHolder(View itemView, int height, int backgroundColor, int clickableTextColor, int defaultTextColor, int arrowRes) {
        super(itemView);
        this.scrollView = (HorizontalScrollView) itemView.findViewById(R.id.path_scroll);
        this.container = (LinearLayout) itemView.findViewById(R.id.path_container);
        this.clickableTextColor = clickableTextColor;
        this.defaultTextColor = defaultTextColor;
        this.arrowRes = arrowRes;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        itemView.setBackgroundColor(backgroundColor);
    }

    /**
     * Shows path (root first); current is the department the page is on, normally the last one.
     */
    public void bind(Department current, List<Department> path) {
        container.removeAllViews();
        if (path == null || path.isEmpty()) {
            return;
        }
        Context context = itemView.getContext();
        int gap = SystemHelper.dpToPx(context, 4f);
        for (int i = 0; i < path.size(); i++) {
            final Department department = path.get(i);
            final int position = i;
            if (i > 0) {
                ImageView arrow = new ImageView(context);
                arrow.setImageResource(arrowRes);
                int size = SystemHelper.dpToPx(context, 12f);
                LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(size, size);
                arrowParams.leftMargin = gap;
                arrowParams.rightMargin = gap;
                container.addView(arrow, arrowParams);
            }
            TextView name = new TextView(context);
            name.setSingleLine(true);
            name.setGravity(Gravity.CENTER_VERTICAL);
            name.setTextSize(13);
            name.setText(department.getName());
            boolean isCurrent = department.equals(current) || (current == null && i == path.size() - 1);
            name.setTextColor(isCurrent ? defaultTextColor : clickableTextColor);
            if (!isCurrent) {
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(v, department, position);
                        }
                    }
                });
            }
            container.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The current department is at the end: keep it in sight.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    public void setClickListener(ItemClickListener<Department> clickListener) {
        this.clickListener = clickListener;
    }

    public void setDividerDrawable(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        return divider;
    }
}
