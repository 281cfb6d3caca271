/*
 * Supplies the menu for the current selection and performs a chosen menu action on the selected
 * items.
 */
package com.cybezo.file.folderlist.folderpage.select;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.framework.mvp.ViewInterface;

import java.util.List;

public interface IMultiSelectMenuView<T> extends ViewInterface {

    /**
     * 根据选中的条目构建MenuItem
     *
     * @return 菜单项
     */
    MenuItemBean[] buildMenuItems(List<T> selectdItems);

    void updateMenu(MenuItemBean menu, List<T> selectItems);

}
