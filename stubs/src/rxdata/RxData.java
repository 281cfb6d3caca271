/*
 * Stand-in for the rxdata library (rxdata.RxData), which no package registry serves. Written from its callers in
 * the app: an observable value holder over RxJava 2, similar in spirit to LiveData.
 */
package rxdata;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Holds one value and tells observers about every change. RxJava 2 streams cannot carry null, so observers
 * receive a {@link DataWrap} that may be empty. A new observer first receives the current wrap (empty when no
 * value was ever set), then every later one, on the thread that set it.
 */
public class RxData<T> {

    private final Subject<DataWrap<T>> subject;
    private volatile DataWrap<T> current;

    public RxData() {
        this(null);
    }

    public RxData(T initialValue) {
        current = new DataWrap<>(initialValue, null);
        subject = BehaviorSubject.createDefault(current).toSerialized();
    }

    /**
     * The value last set, or null.
     */
    public T getValue() {
        return current.get();
    }

    /**
     * Stores the value and emits it to every observer, even when it equals the previous one.
     */
    public synchronized void setValue(T value) {
        publish(new DataWrap<>(value, null));
    }

    /**
     * Emits a wrap carrying the error; the value stays what it was.
     */
    public synchronized void setError(Throwable error) {
        publish(new DataWrap<>(current.get(), error));
    }

    /**
     * Emits the current value again, for a value that was changed in place (a list that got a new element).
     */
    public synchronized void notifyChanged() {
        publish(new DataWrap<>(current.get(), null));
    }

    private void publish(DataWrap<T> wrap) {
        current = wrap;
        subject.onNext(wrap);
    }

    /**
     * Every change from now on, starting with the current wrap.
     */
    public Observable<DataWrap<T>> observe() {
        return subject.hide();
    }

    /**
     * Like {@link #observe()}, but the stream completes when the owner is destroyed, so no observer outlives its
     * page.
     */
    public Observable<DataWrap<T>> observe(LifecycleOwner owner) {
        return observe().takeUntil(destroyed(owner));
    }

    private static Observable<Object> destroyed(final LifecycleOwner owner) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                final Lifecycle lifecycle = owner.getLifecycle();
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    emitter.onNext(Lifecycle.Event.ON_DESTROY);
                    return;
                }
                final GenericLifecycleObserver observer = new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            emitter.onNext(event);
                        }
                    }
                };
                lifecycle.addObserver(observer);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        lifecycle.removeObserver(observer);
                    }
                });
            }
        });
    }

    /**
     * One emitted state: the value (possibly null) and, when set through setError, an error.
     */
    public static class DataWrap<T> {
        private final T value;
        private final Throwable error;

        DataWrap(T value, Throwable error) {
            this.value = value;
            this.error = error;
        }

        public T get() {
            return value;
        }

        public boolean isEmpty() {
            return value == null;
        }

        public boolean hasError() {
            return error != null;
        }
    }
}
