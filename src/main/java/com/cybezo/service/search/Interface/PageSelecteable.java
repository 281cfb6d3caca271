/*
 * Declares selection operations over items of type T: listing the selected items, setting or
 * querying one item's selection, and selecting by an array of long ids.
 */
package com.cybezo.service.search.Interface;

import java.util.ArrayList;

/**
 * describe:页面选择事件绑定
 */
public interface PageSelecteable<T> {

    public ArrayList<T> getSelectedItems();

    public void setItemSelected(boolean isSelected, T t);

    public boolean isItemSelected(T t);

    public void selectByIds(long[] idList);
}
