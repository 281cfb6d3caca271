package com.cybezo.base.dialog.bottomsliding.listener;

import android.view.View;

import com.cybezo.base.common.MenuItemBean;

/**
 * Click on a row of a sliding menu.
 */
public interface MenuItemClickListener {
    /**
     * @param item     the row's item
     * @param view     the row's view
     * @param position the row's position in the menu list
     */
    void onMenuItemClick(MenuItemBean item, View view, int position);
}
