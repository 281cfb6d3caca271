package com.cybezo.io.preview.exception;

/**
 * A failed preview as it is logged: the message says where it failed, the cause is the error the
 * preview handler reported.
 */
public class WrappedPreviewException extends Exception {
    public WrappedPreviewException(String message, Throwable cause) {
        super(message, cause);
    }
}
