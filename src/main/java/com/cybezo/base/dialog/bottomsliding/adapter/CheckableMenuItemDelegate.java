/*
 * Supplies the rows for checkable menu items. isForViewType accepts a CheckableMenuItemBean only
 * when its type is check. onCreateViewHolder inflates the checkable row layout into a
 * CheckableMenuItemHolder, and onBindViewHolder binds it and then sets its top space.
 */
package com.cybezo.base.dialog.bottomsliding.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.R;
import com.cybezo.base.common.CheckableMenuItemBean;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.CheckableMenuItemHolder;
import com.cybezo.difflist.ListAdapterDelegate;

import java.util.List;

public class CheckableMenuItemDelegate extends ListAdapterDelegate<CheckableMenuItemBean> {

    private Context context;

    public CheckableMenuItemDelegate(Context context) {
        this.context = context;
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        if (item instanceof CheckableMenuItemBean) {
            return ((CheckableMenuItemBean) item).type.equals(MenuItemBean.MenuType.check);
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.checkable_menu_item_layout, parent, false);
        return new CheckableMenuItemHolder(view, context);
    }

    @Override
    protected void onBindViewHolder(@NonNull CheckableMenuItemBean item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The holder reaching this method is the one onCreateViewHolder made, so the cast to
        // CheckableMenuItemHolder holds.
        CheckableMenuItemHolder itemHolder = (CheckableMenuItemHolder) holder;
        itemHolder.bind(item);
        // Every row except the first shows its space view, so only the top row has no leading gap.
        itemHolder.setSpaceVisible(position > 0);
    }


}
