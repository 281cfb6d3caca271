/*
 * Declares callbacks for a new selected count and for one item's selection change.
 */
package com.cybezo.service.search.Interface;

/**
 * describe:绑定选择变化
 */
public interface SelectedChangeListener<T> {

    public void onSelectedCountChanged(int currentCount);

    public void onItemSelectionChanged(boolean isSelected, T t);
}
