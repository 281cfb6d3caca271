/*
 * Adapter delegate that renders external collaborator entries as swipeable list rows.
 * onCreateViewHolder wraps an ExternalCoactorItemHolderV2, inflated from the configured layout, in
 * a SwipeViewHolder. On each bind it sets up a single swipe menu button, which adds or removes the
 * entry as a common-use item depending on whether it is marked. The same bind forwards menu clicks
 * to the listener set on the delegate, and fills the inner holder with the entry and a shared
 * divider. The layout and swipe settings are read at create and bind time, so changes affect only
 * rows created or bound afterwards.
 */
package com.cybezo.file.folderlist.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import android.graphics.Point;
import android.view.View;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.model.DataTypes;

import java.util.List;

public class ExternalCoactorItemDelegate extends ListAdapterDelegate<DataTypes.ExternalCoactor> {
    private Context context;
    /**
     * Loaded once in the constructor and given to every inner holder, so all rows share one
     * Drawable instance.
     */
    private Drawable divider;
    @LayoutRes
    private int layoutRes = R.layout.folder_home_common_item;
    private boolean swipeEnabled = true;
    OnSwipeMenuClickListener<DataTypes.ExternalCoactor> menuClickListener;

    public ExternalCoactorItemDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The inner holder is passed to SwipeViewHolder, and onBindViewHolder gets it back through
        // contentHolder.
        return new SwipeViewHolder(context, parent, new ExternalCoactorItemHolderV2(LayoutInflater.from(context).inflate(layoutRes, parent, false)));
    }

    @Override
    protected void onBindViewHolder(@NonNull final DataTypes.ExternalCoactor dataHolder, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
        // The menu button's label depends on isMarked: marked entries offer removal from common
        // use, unmarked ones offer adding.
        if (swipeEnabled) {
            holder.setMenuItems(new MenuItemBean[]{new MenuItemBean(dataHolder.isMarked() ? context.getString(R.string.delete_common_use) : context.getString(R.string.set_as_common_use))
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                    .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use))});
        }
        // Swipe is set on every bind, so a reused row follows the current swipeEnabled value.
        holder.setSwipeEnabled(swipeEnabled);
        holder.setOnSwipeMenuClickListener(dataHolder, new OnSwipeMenuClickListener<DataTypes.ExternalCoactor>() {
            @Override
            public void onMenuClick(DataTypes.ExternalCoactor data, View view, MenuItemBean bean, int position, Point absPoint) {
                if (menuClickListener != null) {
                    // menuClickListener is read when the click happens, so a listener set after
                    // binding still receives clicks. The entry passed on is the one captured at
                    // bind time.
                    menuClickListener.onMenuClick(dataHolder, view, bean, position, absPoint);
                }
            }
        });
        final ExternalCoactorItemHolderV2 itemHolder = (ExternalCoactorItemHolderV2) holder.contentHolder;
        if (itemHolder != null) {
            itemHolder.bindCoactor(dataHolder);
            itemHolder.setDivider(divider);
        }
    }

    @Override
    protected Class getItemClass() {
        return DataTypes.ExternalCoactor.class;
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<DataTypes.ExternalCoactor> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
