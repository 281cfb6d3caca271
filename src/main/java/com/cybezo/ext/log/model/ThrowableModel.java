package com.cybezo.ext.log.model;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A log entry for a throwable: its message is the full stack trace, causes included.
 */
public class ThrowableModel extends LogModel {

    private ThrowableModel(String tag, Throwable throwable) {
        super(tag, stackTraceOf(throwable));
    }

    public static ThrowableModel create(String tag, Throwable throwable) {
        return new ThrowableModel(tag, throwable);
    }

    private static String stackTraceOf(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }
}
