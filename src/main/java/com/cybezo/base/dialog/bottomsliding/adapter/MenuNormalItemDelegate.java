/*
 * Supplies list rows for menu items of type normal, confirm or cancel, inflated from the standard
 * item layout and shown with SlidingMenuItemHolder. After bind, the row gets a top space and a
 * divider by position and rule rather than by bean.
 */
package com.cybezo.base.dialog.bottomsliding.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.R;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuItemHolder;
import com.cybezo.difflist.ListAdapterDelegate;

import java.util.List;

public class MenuNormalItemDelegate extends ListAdapterDelegate<MenuItemBean> {
    private Context context;

    public MenuNormalItemDelegate(Context context) {
        this.context = context;
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        if (item instanceof MenuItemBean) {
            MenuItemBean.MenuType type = ((MenuItemBean) item).type;
            // Confirm and cancel items use the same layout as normal items; their look differs
            // only by what the bean carries.
            return (type.equals(MenuItemBean.MenuType.normal) || type.equals(MenuItemBean.MenuType.confirm) || type.equals(MenuItemBean.MenuType.cancel));
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.menuitemlayout, parent, false);
        return new SlidingMenuItemHolder(view, context);
    }

    @Override
    protected void onBindViewHolder(@NonNull MenuItemBean item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SlidingMenuItemHolder itemHolder = (SlidingMenuItemHolder) holder;
        itemHolder.bind(item);
        // The space view shows on every row after the first, and the divider always shows here,
        // overriding the bean's divider setting applied in bind.
        itemHolder.setSpaceVisible(position > 0);
        itemHolder.setDividerVisible(true);
    }


}
