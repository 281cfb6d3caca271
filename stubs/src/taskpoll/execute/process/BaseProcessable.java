/*
 * Stand-in for the taskpoll library (taskpoll.execute.*), which no package registry serves. Written from its
 * callers in the app: a small task runner that does work off the main thread and hands results back on it.
 */
package taskpoll.execute.process;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One unit of work for TaskBuilder. process runs on a worker thread; its return value goes to onResult, or the
 * exception it throws goes to onError, both on the main thread. An instance may be executed again and again.
 */
public abstract class BaseProcessable<T> {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final long id = NEXT_ID.incrementAndGet();
    private ProcessParam param;

    /**
     * Identifies this task for TaskBuilder.cancel.
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the param that the next executions hand to process, and returns this task for chaining.
     */
    public BaseProcessable<T> withParam(ProcessParam param) {
        this.param = param;
        return this;
    }

    public ProcessParam getParam() {
        return param;
    }

    /**
     * The work itself, on a worker thread. param is never null.
     */
    protected abstract T process(ProcessParam param) throws Exception;

    /**
     * Receives what process returned, null included, on the main thread.
     */
    protected void onResult(ProcessParam param, T result) {
    }

    /**
     * Receives the exception process threw, on the main thread.
     */
    protected void onError(Exception e) {
    }

    /**
     * Runs process on the calling thread and posts the outcome to resultHandler. Called by TaskBuilder on a
     * worker thread; once cancelled is set, nothing more is delivered.
     */
    public final void runIn(ProcessParam runParam, Handler resultHandler, final AtomicBoolean cancelled) {
        if (cancelled.get()) {
            return;
        }
        final ProcessParam usedParam = runParam != null ? runParam : new ProcessParam();
        T value;
        try {
            value = process(usedParam);
        } catch (final Exception e) {
            resultHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled.get()) {
                        onError(e);
                    }
                }
            });
            return;
        }
        final T result = value;
        resultHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled.get()) {
                    onResult(usedParam, result);
                }
            }
        });
    }
}
