package com.cybezo.msg.manager;

/**
 * The number of unread messages of the signed-in user, as the server last reported it and as
 * messages are read and arrive since. It never goes below 0.
 */
public class MessageUnReadManager {
    private static final MessageUnReadManager INSTANCE = new MessageUnReadManager();

    private int unreadCount;

    private MessageUnReadManager() {
    }

    public static MessageUnReadManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    public synchronized void setUnreadCount(int count) {
        unreadCount = Math.max(0, count);
    }

    public synchronized void increaseUnreadCount(int count) {
        setUnreadCount(unreadCount + count);
    }

    public synchronized void decreaseUnreadCount(int count) {
        setUnreadCount(unreadCount - count);
    }

    public synchronized void clearUnreadCount() {
        unreadCount = 0;
    }
}
