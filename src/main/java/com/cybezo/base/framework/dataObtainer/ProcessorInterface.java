/*
 * Loading hooks for T: a network load that may throw, a local library load, and an error callback.
 */
package com.cybezo.base.framework.dataObtainer;

public interface ProcessorInterface<T> {
    T loadFromNetwork() throws Exception;

    T loadFromLibrary();

    void onError(Exception e);
}
