package com.garvonix.aop.utils;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running RxJava tasks of the aspects, by task key, so that a later call can cancel them.
 */
public final class DisposableMap {

    private static final DisposableMap INSTANCE = new DisposableMap();

    private final Map<String, Disposable> disposables = new ConcurrentHashMap<>();

    private DisposableMap() {
    }

    public static DisposableMap get() {
        return INSTANCE;
    }

    /**
     * A task put under a key already in use replaces the earlier one, which keeps running.
     */
    public void put(String key, Disposable disposable) {
        if (key == null || disposable == null) {
            return;
        }
        disposables.put(key, disposable);
    }

    public Disposable get(String key) {
        return key == null ? null : disposables.get(key);
    }

    public Disposable remove(String key) {
        return key == null ? null : disposables.remove(key);
    }
}
