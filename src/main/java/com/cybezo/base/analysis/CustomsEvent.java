package com.cybezo.base.analysis;

/**
 * An event as the statistics SDK receives it: its id is the EventType's name, e.g.
 * "Send_Request_ShareWX".
 */
public class CustomsEvent {
    public final EventType eventType;
    public final String eventId;

    private CustomsEvent(EventType eventType) {
        this.eventType = eventType;
        this.eventId = eventType.name();
    }

    public static CustomsEvent of(EventType eventType) {
        return new CustomsEvent(eventType);
    }
}
