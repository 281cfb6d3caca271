package com.cybezo.base.framework.exception;

/**
 * A retry to run after an error has been shown, passed wherever a dismiss Runnable is taken. Each
 * run counts as one more retry.
 */
public abstract class HandleRetryAction implements Runnable {
    private int retryCount = 0;

    /**
     * @param retryCount 1 for the first retry, 2 for the second, and so on
     */
    public abstract void doRetryAction(int retryCount);

    @Override
    public final void run() {
        retryCount++;
        doRetryAction(retryCount);
    }
}
