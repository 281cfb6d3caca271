package com.garvonix.aop.utils;

import io.reactivex.disposables.CompositeDisposable;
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

    /**
     * Adds a task to those pending under key, which are kept together: disposing the key's entry
     * cancels each of them.
     */
    public synchronized void add(String key, Disposable disposable) {
        if (key == null || disposable == null) {
            return;
        }
        Disposable tasks = disposables.get(key);
        if (!(tasks instanceof CompositeDisposable) || tasks.isDisposed()) {
            tasks = new CompositeDisposable();
            disposables.put(key, tasks);
        }
        ((CompositeDisposable) tasks).add(disposable);
    }

    /**
     * Takes one task given to add out of those under key; the key goes once none is left.
     */
    public synchronized void remove(String key, Disposable disposable) {
        Disposable tasks = key == null || disposable == null ? null : disposables.get(key);
        if (tasks instanceof CompositeDisposable && ((CompositeDisposable) tasks).delete(disposable)
                && ((CompositeDisposable) tasks).size() == 0) {
            disposables.remove(key);
        }
    }

    public Disposable get(String key) {
        return key == null ? null : disposables.get(key);
    }

    public Disposable remove(String key) {
        return key == null ? null : disposables.remove(key);
    }
}
