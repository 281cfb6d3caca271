package com.cybezo.ext.router;

/**
 * Receives the outcome of a routed service call: exactly one of the two methods is called.
 */
public interface ServiceListener<T> {

    void onSuccess(T result);

    void onError(Throwable e);
}
