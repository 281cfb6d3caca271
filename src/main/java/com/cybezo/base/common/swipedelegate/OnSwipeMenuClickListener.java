package com.cybezo.base.common.swipedelegate;

import android.graphics.Point;
import android.view.View;

import com.cybezo.base.common.MenuItemBean;

/**
 * A tap on a button of a row's swipe menu (SwipeViewHolder).
 *
 * @param <T> the type of the row's data
 */
public interface OnSwipeMenuClickListener<T> {
    /**
     * @param data     the data the row was bound with
     * @param view     the tapped button
     * @param bean     the menu entry of the button
     * @param position the index of the button in the menu, 0 for the leftmost
     * @param absPoint the center of the button on the screen, e.g. to anchor a popup
     */
    void onMenuClick(T data, View view, MenuItemBean bean, int position, Point absPoint);
}
