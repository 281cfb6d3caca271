/*
 * Builds the search row entirely in code, with no layout file: onCreateViewHolder makes a
 * SearchHolder whose constructor lays out the row once, and onBindViewHolder only fills the hint
 * and the side icon from the element. The sort listener lives in the delegate and is read at bind
 * time, so every row bound afterwards shares the same listener object. Colors are fixed ARGB
 * constants and sizes are dp values multiplied by the screen density.
 */
package com.cybezo.base.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.difflist.ListAdapterDelegate;

import java.util.List;

/**
 * Shows a SearchElement: a rounded search box (R.id.frame_search_input) with a search icon and
 * the hint, and the element's icon beside it. A tap on the row goes to the item click listener
 * (the page opens its search); a tap on the icon goes to the sort click listener.
 */
public class SearchElementDelegate extends ListAdapterDelegate<SearchElement> {
    /**
     * Fully opaque colors; the top byte 0xFF is the alpha.
     */
    static final int ROW_BACKGROUND = 0xFFFFFFFF;
    static final int BOX_BACKGROUND = 0xFFF2F3F5;
    static final int HINT_COLOR = 0xFF999999;

    private final Context context;
    /**
     * Read in onBindViewHolder, so a listener set after a row is bound reaches that row only when
     * it is bound again.
     */
    private View.OnClickListener sortClickListener;

    public SearchElementDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected Class getItemClass() {
        return SearchElement.class;
    }

    /**
     * Taps on the icon beside the search box.
     */
    public void setOnSortClickListener(View.OnClickListener listener) {
        this.sortClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent is not used; every holder is built from the context passed to the delegate.
        return new SearchHolder(context);
    }

    @Override
    protected void onBindViewHolder(SearchElement item, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // The cast holds because onCreateViewHolder only creates SearchHolder instances.
        SearchHolder searchHolder = (SearchHolder) holder;
        searchHolder.hintView.setText(item.hint);
        // A null or empty hint hides the text, so the box then shows only the search icon.
        searchHolder.hintView.setVisibility(TextUtils.isEmpty(item.hint) ? View.GONE : View.VISIBLE);
        // iconRes 0 means no icon, matching the SearchElement(String) constructor.
        if (item.iconRes != 0) {
            searchHolder.iconView.setImageResource(item.iconRes);
            searchHolder.iconView.setVisibility(View.VISIBLE);
            searchHolder.iconView.setOnClickListener(sortClickListener);
            // Android's setOnClickListener marks the view clickable even for a null listener, so
            // clickability is set again here; with no sort listener, taps on the icon are not
            // consumed by it.
            searchHolder.iconView.setClickable(sortClickListener != null);
        } else {
            // Recycled holders may have shown an icon before, so both visibility and listener are
            // reset.
            searchHolder.iconView.setVisibility(View.GONE);
            searchHolder.iconView.setOnClickListener(null);
        }
    }

    static class SearchHolder extends RecyclerView.ViewHolder {
        final TextView hintView;
        final ImageView iconView;

        SearchHolder(Context context) {
            super(new LinearLayout(context));
            // Converts dp to pixels; at density 2, the 16 dp padding below becomes 32 px.
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(ROW_BACKGROUND);
            int padding = (int) (16 * density);
            row.setPadding(padding, (int) (8 * density), padding, (int) (8 * density));
            // RecyclerView.LayoutParams makes the row span the list's full width.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            FrameLayout inputFrame = new FrameLayout(context);
            // The fixed id lets other code find the rounded box inside the row.
            inputFrame.setId(R.id.frame_search_input);
            GradientDrawable box = new GradientDrawable();
            box.setColor(BOX_BACKGROUND);
            box.setCornerRadius(4 * density);
            inputFrame.setBackground(box);
            // Width 0 with weight 1 gives the box all the width the side icon leaves free.
            row.addView(inputFrame, new LinearLayout.LayoutParams(0, (int) (34 * density), 1f));

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            // The icon and hint are wrapped together and centered as a group inside the box.
            inputFrame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ImageView searchIcon = new ImageView(context);
            searchIcon.setImageResource(R.drawable.vector_search);
            int iconSize = (int) (16 * density);
            content.addView(searchIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
            hintView = new TextView(context);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hintView.setTextColor(HINT_COLOR);
            hintView.setSingleLine(true);
            LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hintParams.leftMargin = (int) (6 * density);
            content.addView(hintView, hintParams);

            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            // 34 dp square, the same height as the box, so both line up in the row.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (34 * density), (int) (34 * density));
            iconParams.leftMargin = (int) (8 * density);
            row.addView(iconView, iconParams);
        }
    }
}
