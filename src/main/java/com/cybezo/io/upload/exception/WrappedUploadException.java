package com.cybezo.io.upload.exception;

/**
 * A failed upload as it is logged: the message says where it failed, the cause is the error
 * that the upload engine or the record store reported.
 */
public class WrappedUploadException extends Exception {
    public WrappedUploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
