package com.cybezo.base.baseutils;

/**
 * A Runnable that carries the data it works on, so the data is fixed when the runnable is made
 * rather than read when it runs.
 */
public abstract class DataRunnable<T> implements Runnable {
    private final T data;

    public DataRunnable(T data) {
        this.data = data;
    }

    public abstract void runWithData(T data);

    @Override
    public final void run() {
        runWithData(data);
    }
}
