/*
 * Callbacks that report messages marked read or deleted by ID to a child message list, and ask it
 * to show an empty placeholder.
 */
package com.cybezo.msg.view;

import com.cybezo.base.framework.mvp.ViewInterface;

public interface IChildMessageListView extends ViewInterface {

    /**
     * 标记已读成功
     */
    public void markAsRead(long... messageID);

    /**
     * @param messageIds 删除成功
     */
    public void deleteMessages(long... messageIds);

    /**
     * 判断,如果列表为空,显示空占位UI
     */
    void showEmpty();
}
