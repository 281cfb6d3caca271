package com.cybezo.io.offline.exception;

/**
 * A failed offline download as it is logged: the message says where it failed, the cause is the
 * error that the download engine or the record store reported.
 */
public class WrappedOfflineException extends Exception {
    public WrappedOfflineException(String message, Throwable cause) {
        super(message, cause);
    }
}
