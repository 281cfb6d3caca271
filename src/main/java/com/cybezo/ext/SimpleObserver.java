package com.cybezo.ext;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that needs nothing overridden. Each value goes to deliver, which subclasses override
 * when they only want the values; an error that no subclass handles is written to the error log
 * instead of reaching RxJava's global error handler.
 */
public class SimpleObserver<T> implements Observer<T> {

    private static final String TAG = "SimpleObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    /**
     * Hands the value to deliver. Subclasses that override this and still want deliver called
     * must call super.
     */
    @Override
    public void onNext(T t) {
        deliver(t);
    }

    /**
     * Receives every value passed to onNext. Does nothing here.
     */
    public void deliver(T value) {
    }

    @Override
    public void onError(Throwable e) {
        AppDebug.logError(TAG, "unhandled error in observer", e);
    }

    @Override
    public void onComplete() {
    }
}
