package com.cybezo.base.item;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;

import java.io.Serializable;
import java.util.List;

/**
 * A breadcrumb: the entries of a path shown side by side in a horizontal container, each as a
 * title followed by an arrow (none after the last one). Each title is made from the item layout
 * (R.layout.layout_copy_move_path_item by default: R.id.path_title_text and
 * R.id.path_title_arrow). While titles are clickable, all but the last are drawn in the
 * clickable color and a tap on one goes to the OnPathClickListener; the last one, the current
 * place, is drawn in the default color.
 * <p>
 * Subclasses say how an entry reads (toTitle / formatTitleData).
 */
public abstract class BasePathTitleHolder extends RecyclerView.ViewHolder {

    /**
     * A tap on the title of a path entry.
     */
    public interface OnPathClickListener {
        void onPathClick(Object entry, int index);
    }

    protected final Context context;
    private final ViewGroup container;
    private final int titleHeight;
    private final int titleBgColor;
    private final int titleClickableColor;
    private final int titleDefaultColor;
    @DrawableRes
    private final int arrowRes;
    private final int titleTextSize;
    @LayoutRes
    private int itemLayout = R.layout.layout_copy_move_path_item;
    private boolean titleClickable = true;
    private OnPathClickListener pathClickListener;

    /**
     * @param container            the horizontal ViewGroup the titles are added to
     * @param titleHeight          height of each title in pixels; -1 fills the container,
     *                             -2 wraps the title
     * @param titleBgColor         background color of each title
     * @param titleClickableColor  text color of the titles one can tap
     * @param titleDefaultColor    text color of the last title, and of all while not clickable
     * @param arrowRes             the arrow between titles; 0 keeps the item layout's
     * @param titleTextSize        text size in sp; 0 keeps the item layout's
     */
    public BasePathTitleHolder(View container, int titleHeight, int titleBgColor, int titleClickableColor,
                               int titleDefaultColor, @DrawableRes int arrowRes, int titleTextSize) {
        super(container);
        this.context = container.getContext();
        this.container = (ViewGroup) container;
        this.titleHeight = titleHeight;
        this.titleBgColor = titleBgColor;
        this.titleClickableColor = titleClickableColor;
        this.titleDefaultColor = titleDefaultColor;
        this.arrowRes = arrowRes;
        this.titleTextSize = titleTextSize;
    }

    public void setItemLayout(@LayoutRes int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setTitleClickable(boolean clickable) {
        this.titleClickable = clickable;
    }

    public void setOnPathClickListener(OnPathClickListener listener) {
        this.pathClickListener = listener;
    }

    /**
     * Shows path, root first; an empty or null path shows root alone.
     */
    public void bindPath(Object root, List<?> path) {
        container.removeAllViews();
        if (path == null || path.isEmpty()) {
            if (root != null) {
                addTitle(root, 0, true);
            }
            return;
        }
        for (int i = 0; i < path.size(); i++) {
            addTitle(path.get(i), i, i == path.size() - 1);
        }
    }

    private void addTitle(final Object entry, final int index, boolean last) {
        View item = LayoutInflater.from(context).inflate(itemLayout, container, false);
        TextView title = (TextView) item.findViewById(R.id.path_title_text);
        ImageView arrow = (ImageView) item.findViewById(R.id.path_title_arrow);
        ViewGroup.LayoutParams params = item.getLayoutParams();
        if (params != null && titleHeight != 0) {
            params.height = titleHeight;
        }
        item.setBackgroundColor(titleBgColor);
        if (title != null) {
            title.setText(entry == null ? "" : toTitle(entry));
            title.setTextColor(titleClickable && !last ? titleClickableColor : titleDefaultColor);
            if (titleTextSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            }
        }
        if (arrow != null) {
            if (arrowRes != 0) {
                arrow.setImageResource(arrowRes);
            }
            arrow.setVisibility(last ? View.GONE : View.VISIBLE);
        }
        if (titleClickable && !last) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pathClickListener != null) {
                        pathClickListener.onPathClick(entry, index);
                    }
                }
            });
        }
        container.addView(item, params);
    }

    /**
     * The title of a path entry; by default formatTitleData for Serializable entries and the
     * entry's text otherwise.
     */
    public String toTitle(Object entry) {
        return entry instanceof Serializable ? formatTitleData((Serializable) entry) : String.valueOf(entry);
    }

    /**
     * The title of a Serializable path entry (a space, a folder...).
     */
    public abstract String formatTitleData(Serializable data);
}
