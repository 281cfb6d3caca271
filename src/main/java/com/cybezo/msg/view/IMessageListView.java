/*
 * View contract for a message list: messages of a type are either shown as a new list or appended,
 * and a loading indicator is toggled.
 */
package com.cybezo.msg.view;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;

import java.util.List;

public interface IMessageListView extends IMessageView {

    /**
     * @param newList True代表是新列表, false代表仅仅加入list
     */
    void showMessages(MessageType messageTypes, boolean newList, List<Message> msgList);

    void showLoading();

    void hideLoading();

}
