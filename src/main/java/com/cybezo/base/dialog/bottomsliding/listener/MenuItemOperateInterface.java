package com.cybezo.base.dialog.bottomsliding.listener;

import android.view.View;

import com.cybezo.base.common.MenuItemBean;

/**
 * A page that carries out the entries of its menus.
 */
public interface MenuItemOperateInterface {
    /**
     * @param item the chosen entry
     * @param view the entry's view
     * @param data what the menu was opened for (an item, a folder), may be null
     * @return true when the entry was handled
     */
    boolean onMenuItemOperate(MenuItemBean item, View view, Object data);
}
