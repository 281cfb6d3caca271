/*
 * Base view contract that receives pushed messages, split into newly added ones and updates to
 * existing ones.
 */
package com.cybezo.msg.view;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.message.IMessageBean;

public interface IMessageView extends ViewInterface {

    /**
     * WS推送来的新消息
     */
    void onMessageAdded(IMessageBean message);


    /**
     * 用户点击标记以读或者删除来的WS推送
     */
    void onMessageUpdated(IMessageBean message);

}
