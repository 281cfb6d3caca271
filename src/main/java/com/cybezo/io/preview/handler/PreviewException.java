/*
 * Exception whose getMessage returns exactly the message given to its constructor, kept in its own
 * field.
 */
package com.cybezo.io.preview.handler;

import android.support.annotation.Nullable;

public class PreviewException extends Exception {

    private String message;

    public PreviewException(String msg) {
        this.message = msg;
    }


    @Override
    @Nullable
    public String getMessage() {
        return message;
    }
}
