package com.cybezo.base.framework.mvp;

import com.cybezo.net.NetworkException;

/**
 * The outcome of one model call handed from a background task to the UI: the data on success, or
 * the NetworkException it failed with.
 */
public class ResultBundle<T> {
    private T data;
    private NetworkException exception;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public NetworkException getException() {
        return exception;
    }

    public void setException(NetworkException exception) {
        this.exception = exception;
    }

    /**
     * True while no exception is set; a call that returned null data still succeeded.
     */
    public boolean isSuccess() {
        return exception == null;
    }
}
