package com.cybezo.msg.manager;

/**
 * Posted on the EventBus when the messages change outside the message list, e.g. a new message
 * arrived (Type.add), so the list reloads.
 */
public class MessageEvent {

    public enum Type {
        add
    }

    private final Type type;

    public MessageEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
