/*
 * Holds an immutable tag and message; toString uses the runtime class's simple name, so a subclass
 * such as ThrowableModel prints under its own name.
 */
package com.cybezo.ext.log.model;

/**
 * One log entry: a tag and a message.
 */
public class LogModel {

    private final String tag;
    private final String message;

    public LogModel(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{tag=" + tag + ", message=" + message + "}";
    }
}
