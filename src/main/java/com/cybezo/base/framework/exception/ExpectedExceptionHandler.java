package com.cybezo.base.framework.exception;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.net.NetworkException;

/**
 * Entry point for showing errors from pages, and for reading the server's error type out of an
 * exception. Showing is delegated to the handler the application registers.
 */
public class ExpectedExceptionHandler {

    private static volatile IExceptionHandler exceptionHandler;

    private ExpectedExceptionHandler() {
    }

    public static void setExceptionHandler(IExceptionHandler handler) {
        exceptionHandler = handler;
    }

    /**
     * Hands a page's error to the registered handler. Without one nothing is shown and false is
     * returned.
     *
     * @param dismissCallback run after the user dismissed the error, may be null
     */
    public static boolean handle(BaseActivity activity, Throwable e, Runnable dismissCallback) {
        IExceptionHandler handler = exceptionHandler;
        if (handler == null) {
            return false;
        }
        return handler.handleException(activity, e, dismissCallback, false);
    }

    /**
     * The server error type of e or of the first NetworkException among its causes, so errors
     * wrapped by RxJava or a task runner are still recognised. Any other exception, and null, give
     * null.
     */
    public static NetworkException.NetExcep getExceptionType(Throwable e) {
        Throwable current = e;
        // Bounded walk, in case a cause chain loops back on itself.
        for (int depth = 0; current != null && depth < 16; depth++) {
            if (current instanceof NetworkException) {
                return ((NetworkException) current).getExceptionType();
            }
            if (current.getCause() == current) {
                break;
            }
            current = current.getCause();
        }
        return null;
    }
}
