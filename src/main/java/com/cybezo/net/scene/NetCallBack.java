package com.cybezo.net.scene;

/**
 * Result of an asynchronous request: exactly one of the two methods is called, once.
 */
public interface NetCallBack<T> {

    void onSuccess(T response);

    void onError(Exception e);
}
