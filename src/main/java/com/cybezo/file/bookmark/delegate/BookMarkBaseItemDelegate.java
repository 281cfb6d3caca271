/*
 * Base adapter delegate for bookmark rows in a diff list. Each row nests three holders: a
 * subclass's createHolder supplies the content holder, BookMarkHolder places it in a layout with a
 * pin tag image, and SwipeViewHolder wraps that to add swipe menu buttons. On bind, the swipe menu
 * is rebuilt from the item's pin state and menu taps are forwarded to the listener set through
 * setSwipeClickListener. The pin tag is then shown or hidden, and bindItem is called with the
 * innermost holder. Subclasses narrow isForViewType to their bookmark types and may override
 * decorateDrawable.
 */
package com.cybezo.file.bookmark.delegate;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.bookmark.BookMarkItem;

import java.util.List;

public abstract class BookMarkBaseItemDelegate  extends ListAdapterDelegate<BookMarkItem> {
    private Context context;
    /**
     * May be null or set after rows are bound, because it is read only when a menu item is tapped.
     */
    OnSwipeMenuClickListener<BookMarkItem> swipeClickListener;

    public BookMarkBaseItemDelegate(Context context) {
        this.context = context;
    }

    /**
     * Final so that every row gets the same wrapping, which onBindViewHolder relies on when it
     * unwraps contentHolder.
     */
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        RecyclerView.ViewHolder baseHolder = createHolder(viewGroup);
        BookMarkBaseItemDelegate.BookMarkHolder bookMarkHolder = new BookMarkHolder(context, viewGroup, baseHolder);
        SwipeViewHolder swipeViewHolder = new SwipeViewHolder(context,viewGroup,bookMarkHolder);
        return swipeViewHolder;
    }

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup viewGroup);

    protected abstract void bindItem(@NonNull BookMarkItem bookMarkItem,final int position,@NonNull RecyclerView.ViewHolder viewHolder);

    @Override
    protected final void onBindViewHolder(@NonNull final BookMarkItem bookMarkItem,final int position,@NonNull RecyclerView.ViewHolder viewHolder,@NonNull List<Object> payLoads) {
        if (viewHolder instanceof SwipeViewHolder) {
            SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
            // These labels are the same resources BookMarkPresenter.handleMenuAction compares
            // against.
            MenuItemBean deleteAction = new MenuItemBean(context.getString(R.string.delete_common_use))
                    .setTextColor(ContextCompat.getColor(context,R.color.white))
                    .setBgColor(ContextCompat.getColor(context,R.color.swipe_button_bg_common_use));

            // A pinned row offers cancel_from_top and an unpinned row offers set_to_top, so the
            // label always names the opposite state.
            MenuItemBean topAction = new MenuItemBean(context.getString(bookMarkItem.isTop()?R.string.cancel_from_top:R.string.set_to_top))
                    .setTextColor(ContextCompat.getColor(context,R.color.white))
                    .setBgColor(ContextCompat.getColor(context,R.color.swipe_button_bg_top));

            holder.setMenuItems(deleteAction,topAction);
            holder.setOnSwipeMenuClickListener(bookMarkItem, new OnSwipeMenuClickListener<BookMarkItem>() {
                @Override
                public void onMenuClick(BookMarkItem data, View view, MenuItemBean bean, int position, Point absPoint) {
                    if (swipeClickListener != null) {
                        // Passes the item captured at bind time rather than the callback's data
                        // argument.
                        swipeClickListener.onMenuClick(bookMarkItem,view,bean,position,absPoint);
                    }
                }
            });
            // This cast holds because onCreateViewHolder always puts a BookMarkHolder inside the
            // swipe holder.
            BookMarkHolder bookMarkHolder = (BookMarkHolder) holder.contentHolder;
            if (bookMarkHolder != null) {
                bookMarkHolder.setTopVisible(bookMarkItem.isTop());
                bindItem(bookMarkItem,position,bookMarkHolder.wrappedHolder);
            }
        }

    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof BookMarkItem;
    }

    protected Context getContext(){
        return context;
    }

    public void setSwipeClickListener(OnSwipeMenuClickListener<BookMarkItem> clickListener){
        this.swipeClickListener = clickListener;
    }

    /**
     * Hook for the divider drawn under a row. By default it returns the drawable unchanged.
     */
    protected Drawable decorateDrawable(BookMarkItem bookMarkItem,Drawable drawable){
        return drawable;
    }

    /**
     * Inflates the base layout and inserts the content view at index 0, before the pin tag already
     * in that layout. Divider lookups go to the wrapped holder when it implements the divider
     * interface, and return null otherwise.
     */
    private static class BookMarkHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface{
        private final RecyclerView.ViewHolder wrappedHolder;
        private ImageView topTagView;
        public BookMarkHolder(Context context,ViewGroup parent,@NonNull RecyclerView.ViewHolder wrappedViewHolder) {
            super(LayoutInflater.from(context).inflate(R.layout.bookmark_base_layout_with_top,parent,false));
            topTagView = (ImageView) itemView.findViewById(R.id.img_top_tag);
            wrappedHolder = wrappedViewHolder;
            ViewGroup group = (ViewGroup) itemView;
            group.addView(wrappedViewHolder.itemView,0);
        }

        public void setTopVisible(boolean visible) {
            topTagView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public Drawable getDividerDrawable(int position) {
            if (wrappedHolder instanceof ListDividerItemDecoration.DividerOperateInterface) {
                return ((ListDividerItemDecoration.DividerOperateInterface) wrappedHolder).getDividerDrawable(position);
            }
            return null;
        }
    }
}
