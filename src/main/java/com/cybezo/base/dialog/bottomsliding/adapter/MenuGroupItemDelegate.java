/*
 * Supplies section rows for menu items of type group or title. Each row is inflated from the group
 * layout and shown with SlidingMenuItemHolder. After binding, the divider is hidden on the first
 * row only.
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

public class MenuGroupItemDelegate extends ListAdapterDelegate<MenuItemBean> {
    private Context context;

    public MenuGroupItemDelegate(Context context) {
        this.context = context;
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        if (item instanceof MenuItemBean) {
            MenuItemBean.MenuType type = ((MenuItemBean) item).type;
            // Both group and title items share one layout here; the bean's own fields, such as
            // text and gravity, are what tell them apart on screen.
            return (type.equals(MenuItemBean.MenuType.group) || type.equals(MenuItemBean.MenuType.title));
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.menugroupitemlayout, parent, false);
        return new SlidingMenuItemHolder(view, context);
    }

    @Override
    protected void onBindViewHolder(@NonNull MenuItemBean item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SlidingMenuItemHolder itemHolder = (SlidingMenuItemHolder) holder;
        itemHolder.bind(item);
        // The first row hides its divider. Later rows keep the bean's own divider setting, which
        // bind has already applied, so only position 0 changes.
        if (position == 0) {
            itemHolder.setDividerVisible(false);
        } else {
            itemHolder.setDividerVisible(item.isDividerVisible());
        }
    }


}
