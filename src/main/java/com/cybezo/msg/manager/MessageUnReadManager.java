package com.cybezo.msg.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The number of unread messages of the signed-in user, as the server last reported it and as
 * messages are read and arrive since. It never goes below 0. Listeners hear of each change.
 */
public class MessageUnReadManager {
    private static final MessageUnReadManager INSTANCE = new MessageUnReadManager();

    private int unreadCount;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private MessageUnReadManager() {
    }

    public static MessageUnReadManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void setUnreadCount(int count) {
        synchronized (this) {
            unreadCount = Math.max(0, count);
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public synchronized void increaseUnreadCount(int count) {
        setUnreadCount(unreadCount + count);
    }

    public synchronized void decreaseUnreadCount(int count) {
        setUnreadCount(unreadCount - count);
    }

    public void clearUnreadCount() {
        setUnreadCount(0);
    }
}
