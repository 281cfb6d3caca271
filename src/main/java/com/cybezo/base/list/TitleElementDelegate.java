/*
 * Builds the title row in code: onCreateViewHolder makes a TitleHolder whose constructor lays out
 * a vertical root holding the row and a 1-pixel line, and onBindViewHolder applies the element's
 * colors, padding, texts and arrow. Each optional field falls back to a default when unset (0,
 * null or empty), so recycled holders always get every value written again. Clicks on the action
 * area call the delegate's title listener with the item and its current adapter position.
 */
package com.cybezo.base.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;

import java.util.List;

/**
 * Shows a TitleElement: the title on the left, the action text and arrow on the right, and a
 * line under the row when the element asks for it. A tap on the action part goes to the title
 * click listener (e.g. to open a filter menu).
 */
public class TitleElementDelegate extends ListAdapterDelegate<TitleElement> {
    /**
     * Fallbacks used when an element leaves its color or padding unset.
     */
    static final int DEFAULT_BG_COLOR = 0xFFF5F6F8;
    static final int DEFAULT_TEXT_COLOR = 0xFF999999;
    static final int LINE_COLOR = 0xFFE5E5E5;
    /**
     * In dp; converted to pixels with the display density at bind time.
     */
    static final int DEFAULT_PADDING_DP = 16;

    private final Context context;
    /**
     * Read both at bind time and inside each click, so clearing it stops clicks on rows already
     * bound.
     */
    private ItemClickListener<TitleElement> titleClickListener;

    public TitleElementDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected Class getItemClass() {
        return TitleElement.class;
    }

    /**
     * Taps on the action text and arrow of a title.
     */
    public void setOnTitleClickListener(ItemClickListener<TitleElement> listener) {
        this.titleClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent is not used; holders are built from the delegate's context.
        return new TitleHolder(context);
    }

    @Override
    protected void onBindViewHolder(final TitleElement item, int position, final RecyclerView.ViewHolder holder, List<Object> payloads) {
        TitleHolder titleHolder = (TitleHolder) holder;
        float density = context.getResources().getDisplayMetrics().density;
        // A bgColor of 0 means unset, so a fully transparent black background cannot be asked for.
        titleHolder.row.setBackgroundColor(item.bgColor != 0 ? item.bgColor : DEFAULT_BG_COLOR);
        // item.padding is already in pixels; when it is 0 or less the default is scaled, e.g. at
        // density 3 it becomes 48 px.
        int padding = item.padding > 0 ? item.padding : (int) (DEFAULT_PADDING_DP * density);
        // Only left and right padding change; top and bottom keep the 6 dp set in the holder.
        titleHolder.row.setPadding(padding, titleHolder.row.getPaddingTop(), padding, titleHolder.row.getPaddingBottom());
        titleHolder.titleView.setText(item.title);
        // textColor is an Integer so null means default, while an explicit 0 still sets
        // transparent text.
        titleHolder.titleView.setTextColor(item.textColor != null ? item.textColor : DEFAULT_TEXT_COLOR);
        titleHolder.lineView.setVisibility(item.dividerVisible ? View.VISIBLE : View.GONE);

        // Null or empty action text hides the action view, but the arrow may still show.
        boolean hasAction = !TextUtils.isEmpty(item.actionText);
        titleHolder.actionView.setVisibility(hasAction ? View.VISIBLE : View.GONE);
        titleHolder.actionView.setText(item.actionText);
        titleHolder.actionView.setTextColor(item.actionTextColor != 0 ? item.actionTextColor : DEFAULT_TEXT_COLOR);
        // A null direction is treated as none, so no arrow is shown.
        TitleElement.ArrowDirection direction = item.arrowDirection != null ? item.arrowDirection : TitleElement.ArrowDirection.none;
        if (direction == TitleElement.ArrowDirection.none) {
            titleHolder.arrowView.setVisibility(View.GONE);
        } else {
            titleHolder.arrowView.setVisibility(View.VISIBLE);
            titleHolder.arrowView.setImageResource(direction == TitleElement.ArrowDirection.up ? R.drawable.vector_arrow_up : R.drawable.vector_arrow_down);
        }
        // The area is tappable if either the text or the arrow is visible.
        boolean actionShown = hasAction || direction != TitleElement.ArrowDirection.none;
        if (actionShown && titleClickListener != null) {
            titleHolder.actionArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, since the row may have moved after
                    // binding; NO_POSITION means it is being removed or not yet laid out.
                    int adapterPosition = holder.getAdapterPosition();
                    // Checked again because the listener may have been cleared after this row was
                    // bound.
                    if (titleClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        titleClickListener.onItemClick(v, item, adapterPosition);
                    }
                }
            });
        } else {
            // Recycled holders may carry a listener from an earlier item, so it is removed and
            // clickability turned off.
            titleHolder.actionArea.setOnClickListener(null);
            titleHolder.actionArea.setClickable(false);
        }
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final TextView titleView;
        final LinearLayout actionArea;
        final TextView actionView;
        final ImageView arrowView;
        final View lineView;

        TitleHolder(Context context) {
            // Vertical root so the divider line sits under the row across the full width.
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // At least 36 dp tall even when both texts are empty.
            row.setMinimumHeight((int) (36 * density));
            // Horizontal padding is left at 0 here and set on every bind from the element.
            row.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // Weight 1 lets the title take the space the action area leaves and end with an
            // ellipsis when too long.
            row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            actionArea = new LinearLayout(context);
            actionArea.setOrientation(LinearLayout.HORIZONTAL);
            actionArea.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(actionArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            actionView = new TextView(context);
            actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            actionArea.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            arrowView = new ImageView(context);
            int arrowSize = (int) (12 * density);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
            arrowParams.leftMargin = (int) (4 * density);
            actionArea.addView(arrowView, arrowParams);

            lineView = new View(context);
            lineView.setBackgroundColor(LINE_COLOR);
            // The line is 1 pixel high at every density, not 1 dp.
            root.addView(lineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
