/*
 * Supplies grid rows for menu items of type normal or none. A cell is inflated from either the
 * default grid layout or a layout the caller passes in, and shown with SlidingMenuItemHolder.
 * MenuNormalItemDelegate also accepts normal items.
 */
package com.cybezo.base.dialog.bottomsliding.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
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

public class MenuGridItemDelegate extends ListAdapterDelegate<MenuItemBean> {
    private final Context context;
    /**
     * Any layout given here needs a menuitem_text view inside a RelativeLayout, because bind
     * always calls setGravity on it.
     */
    private final int layoutRes;

    public MenuGridItemDelegate(Context context) {
        this(context, R.layout.menugriditemlayout);
    }

    public MenuGridItemDelegate(Context context, @LayoutRes int layoutId) {
        this.context = context;
        this.layoutRes = layoutId;
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        if (item instanceof MenuItemBean) {
            MenuItemBean.MenuType type = ((MenuItemBean) item).type;
            return (type.equals(MenuItemBean.MenuType.normal) || type.equals(MenuItemBean.MenuType.none));
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new SlidingMenuItemHolder(view, context);
    }

    @Override
    protected void onBindViewHolder(@NonNull MenuItemBean item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SlidingMenuItemHolder itemHolder = (SlidingMenuItemHolder) holder;
        itemHolder.bind(item);
        // This replaces the divider setting bind took from the bean. The first cell never shows a
        // divider, and every later cell always shows one, whatever the bean says.
        if (position == 0) {
            itemHolder.setDividerVisible(false);
        } else {
            itemHolder.setDividerVisible(true);
        }
    }


}
