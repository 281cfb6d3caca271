// A plain stand-in for RxLife (com.rxjava.rxlife, lifecycle-bound RxJava), not the library itself.
package com.rxjava.rxlife;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.ObservableConverter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Binds a stream to a lifecycle: {@code observable.as(RxLife.as(owner)).subscribe(...)} disposes
 * the subscription when the owner reaches ON_DESTROY, so nothing is delivered to a destroyed page.
 * Disposal calls neither onError nor onComplete. Subscribing after the owner was destroyed
 * disposes at once.
 */
public final class RxLife {

    private RxLife() {
    }

    /**
     * Unlike RxLife, whose converter also serves Flowable, Single, Maybe and Completable and
     * yields an ObservableLife that only offers subscribe, this stub converts only an Observable
     * and yields a plain Observable, so further operators can still be chained after as.
     */
    public static <T> ObservableConverter<T, Observable<T>> as(final LifecycleOwner owner) {
        return new ObservableConverter<T, Observable<T>>() {
            @Override
            public Observable<T> apply(Observable<T> upstream) {
                return new LifeObservable<T>(upstream, owner.getLifecycle());
            }
        };
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Lifecycle registries are not thread-safe, so observers are added and removed on the main thread. */
    static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }

    private static final class LifeObservable<T> extends Observable<T> {
        private final ObservableSource<T> source;
        private final Lifecycle lifecycle;

        LifeObservable(ObservableSource<T> source, Lifecycle lifecycle) {
            this.source = source;
            this.lifecycle = lifecycle;
        }

        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            source.subscribe(new LifeObserver<T>(observer, lifecycle));
        }
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, GenericLifecycleObserver {
        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private final AtomicReference<Disposable> upstream = new AtomicReference<>();
        private final AtomicBoolean done = new AtomicBoolean();

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (!upstream.compareAndSet(null, d)) {
                d.dispose();
                return;
            }
            downstream.onSubscribe(this);
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (done.get()) {
                        return;
                    }
                    if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                        dispose();
                    } else {
                        lifecycle.addObserver(LifeObserver.this);
                    }
                }
            });
        }

        @Override
        public void onNext(T t) {
            if (!done.get()) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (done.compareAndSet(false, true)) {
                unbind();
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (done.compareAndSet(false, true)) {
                unbind();
                downstream.onComplete();
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        @Override
        public void dispose() {
            if (done.compareAndSet(false, true)) {
                Disposable d = upstream.get();
                if (d != null) {
                    d.dispose();
                }
                unbind();
            }
        }

        @Override
        public boolean isDisposed() {
            return done.get();
        }

        private void unbind() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    lifecycle.removeObserver(LifeObserver.this);
                }
            });
        }
    }
}
