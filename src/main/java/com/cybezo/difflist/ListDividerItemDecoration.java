package com.cybezo.difflist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.difflist.adapter.ListDelegationAdapter;

/**
 * Draws under each row the divider its holder asks for: rows whose (content) holder implements
 * DividerOperateInterface get the drawable it returns for their position, drawn across the row's
 * width at its bottom, as tall as the drawable (at least one pixel); null means no divider. No
 * divider is drawn under a row when the next row says it is itself that row's divider
 * (PreviousDividerInterface, on its holder or, in a ListDelegationAdapter, on its item).
 */
public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;

    /**
     * A holder that decides the divider under its row.
     */
    public interface DividerOperateInterface {
        /**
         * @return the divider under the row at position, or null for none
         */
        Drawable getDividerDrawable(int position);
    }

    /**
     * A row that may itself separate the row above it from the rest.
     */
    public interface PreviousDividerInterface {
        /**
         * @return true when this row stands as the divider of the row above it
         */
        boolean isPreviousDivider();
    }

    public ListDividerItemDecoration(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = findDivider(view, parent);
        outRect.set(0, 0, 0, divider != null ? dividerHeight(divider) : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable divider = findDivider(child, parent);
            if (divider == null) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(child.getLeft(), top, child.getRight(), top + dividerHeight(divider));
            divider.draw(c);
        }
    }

    private static int dividerHeight(Drawable divider) {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    private Drawable findDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = holder.getLayoutPosition();
        }
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        RecyclerView.ViewHolder content = unwrap(parent, holder);
        if (!(content instanceof DividerOperateInterface)) {
            return null;
        }
        if (isNextRowDivider(parent, position)) {
            return null;
        }
        return ((DividerOperateInterface) content).getDividerDrawable(position);
    }

    private boolean isNextRowDivider(RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(position + 1);
        Object next = null;
        if (holder != null) {
            next = unwrap(parent, holder);
        } else if (parent.getAdapter() instanceof ListDelegationAdapter) {
            // Rows are measured in turn, so the next one is often not laid out yet: its item tells.
            next = ((ListDelegationAdapter) parent.getAdapter()).getItem(position + 1);
        }
        return next instanceof PreviousDividerInterface && ((PreviousDividerInterface) next).isPreviousDivider();
    }

    private static RecyclerView.ViewHolder unwrap(RecyclerView parent, RecyclerView.ViewHolder holder) {
        if (parent.getAdapter() instanceof ListDelegationAdapter) {
            return ((ListDelegationAdapter) parent.getAdapter()).unwrapHolder(holder);
        }
        return holder;
    }
}
