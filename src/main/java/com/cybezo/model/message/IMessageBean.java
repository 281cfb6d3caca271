package com.cybezo.model.message;

/**
 * A row of the message list: a message thread or a message search hit.
 */
public interface IMessageBean {
    long getMessageId();

    int getUnReadCount();

    void setUnReadCount(int count);

    MessageType getMessageType();
}
