package com.cybezo.base.framework;

/**
 * A page that errors are handed to, to be shown to the user.
 */
public interface ExceptionHandleCallBack {

    /**
     * Shows the error if the page can; returns whether the error was consumed.
     */
    boolean handleException(Throwable e);

    /**
     * Shows the error with a retry that runs runnable.
     */
    void handleException(Throwable e, Runnable runnable);
}
