/*
 * Adapts a page to an RxJava Scheduler by posting each task through the page's postDelayed2, with
 * the delay converted to milliseconds. Both direct scheduling and workers wrap the task in a
 * ScheduledRunnable. Just before running, that wrapper checks its own disposed flag and, for
 * worker tasks, the worker's flag. Disposing after posting therefore skips execution without
 * removing the post. A task that throws has its error reported to RxJavaPlugins.onError.
 */
package com.cybezo.base.framework;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

/**
 * 通过 {@link BasePageInterface} 调度任务的 {@link Scheduler}。
 */
public class CustomScheduler extends Scheduler {

    /**
     * Each call wraps the given page in a new scheduler.
     */
    public static Scheduler create(BasePageInterface basePage) {
        return new CustomScheduler(basePage);
    }

    private CustomScheduler(BasePageInterface basePageInterface) {
        this.page = basePageInterface;
    }

    private BasePageInterface page;


    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        // Lets any registered RxJava schedule hook wrap the task before it is posted.
        run = RxJavaPlugins.onSchedule(run);

        // With no worker, a direct task can be cancelled only by disposing the returned handle.
        ScheduledRunnable scheduled = new ScheduledRunnable(run, null);

        // For example, 2 SECONDS becomes 2000 ms, while 500 MICROSECONDS becomes 0 ms.
        page.postDelayed2(scheduled, unit.toMillis(delay));

        return scheduled;
    }

    @Override
    public Worker createWorker() {
        // Each worker posts through the same page but has its own disposed flag.
        return new HandlerWorker(page);
    }

    /**
     * Worker that posts through the page. Disposing it stops later schedule calls from
     * posting and keeps already posted tasks from running.
     */
    private static final class HandlerWorker extends Worker {
        private final BasePageInterface page;

        /**
         * Volatile so that a dispose made on one thread is seen by schedule and by posted tasks
         * running on another.
         */
        private volatile boolean disposed;

        HandlerWorker(BasePageInterface basePageInterface) {
            this.page = basePageInterface;
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            if (disposed) {
                return Disposables.disposed();
            }

            run = RxJavaPlugins.onSchedule(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(run, this);

            page.postDelayed2(scheduled, unit.toMillis(delay));

            // Checked again after posting: if dispose ran meanwhile, the caller gets
            // Disposables.disposed() instead of the scheduled handle.
            if (disposed) {
                return Disposables.disposed();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    private static final class ScheduledRunnable implements Disposable, Runnable {

        private final Runnable task;

        /**
         * Null for tasks scheduled directly on the scheduler.
         */
        private final HandlerWorker worker;

        private volatile boolean disposed; // Checked by run() and reported by isDisposed().

        ScheduledRunnable(Runnable task, HandlerWorker worker) {
            this.task = task;
            this.worker = worker;
        }

        @Override
        public void run() {
            // Either flag alone is enough to skip the task.
            if (disposed || (worker != null && worker.disposed)) {
                return;
            }
            try {
                task.run();
            } catch (Throwable t) {
                // The error is reported and not rethrown to the code that ran the post.
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void dispose() {
            // This only sets the flag; the post stays queued and does nothing when it runs.
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

    }

}
