/*
 * Stand-in for the taskpoll library (taskpoll.execute.*), which no package registry serves. Written from its
 * callers in the app: a small task runner that does work off the main thread and hands results back on it.
 */
package taskpoll.execute;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;
import taskpoll.execute.process.ProcessableGroup;

/**
 * Runs tasks on a pool of worker threads and delivers their results and errors on the main thread through a
 * Handler on the main Looper.
 */
public final class TaskBuilder {

    private static volatile TaskBuilder instance;

    private final ExecutorService workers = Executors.newCachedThreadPool(new NamedThreadFactory("taskpoll-worker"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("taskpoll-timer"));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs not yet finished, by task id, so cancel can stop them.
     */
    private final Map<Long, List<Run>> runs = new HashMap<>();

    private TaskBuilder() {
    }

    public static TaskBuilder getInstance() {
        if (instance == null) {
            synchronized (TaskBuilder.class) {
                if (instance == null) {
                    instance = new TaskBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the task at once on a worker thread, with the param set on it at this moment.
     */
    public void execute(BaseProcessable<?> task) {
        execute(task, true, 0);
    }

    /**
     * Starts the task on a worker thread; unless immediately is true it first waits delayMillis. A task still
     * waiting when it is cancelled never runs, so cancelling and re-executing within the delay keeps only the
     * last request.
     */
    public void execute(final BaseProcessable<?> task, boolean immediately, long delayMillis) {
        final ProcessParam param = task.getParam();
        final Run run = new Run(task.getId());
        register(run);
        Runnable body = new Runnable() {
            @Override
            public void run() {
                try {
                    task.runIn(param, mainHandler, run.cancelled);
                } finally {
                    unregister(run);
                }
            }
        };
        if (immediately || delayMillis <= 0) {
            workers.execute(body);
        } else {
            run.pending = timer.schedule(new Handoff(body), delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs the group's members one after another on one worker thread.
     */
    public void execute(final ProcessableGroup<?> group) {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                group.runIn(mainHandler, cancelled);
            }
        });
    }

    /**
     * Cancels every unfinished run of the task with this id: a waiting run never starts, and a running one
     * delivers neither result nor error. Returns whether there was anything to cancel.
     */
    public boolean cancel(long taskId) {
        List<Run> cancelled;
        synchronized (runs) {
            cancelled = runs.remove(taskId);
        }
        if (cancelled == null) {
            return false;
        }
        for (Run run : cancelled) {
            run.cancelled.set(true);
            if (run.pending != null) {
                run.pending.cancel(false);
            }
        }
        return true;
    }

    private void register(Run run) {
        synchronized (runs) {
            List<Run> list = runs.get(run.taskId);
            if (list == null) {
                list = new ArrayList<>();
                runs.put(run.taskId, list);
            }
            list.add(run);
        }
    }

    private void unregister(Run run) {
        synchronized (runs) {
            List<Run> list = runs.get(run.taskId);
            if (list != null) {
                list.remove(run);
                if (list.isEmpty()) {
                    runs.remove(run.taskId);
                }
            }
        }
    }

    private static final class Run {
        final long taskId;
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        volatile ScheduledFuture<?> pending;

        Run(long taskId) {
            this.taskId = taskId;
        }
    }

    /**
     * Moves a delayed body from the timer thread to the worker pool, so a long task never holds up the timer.
     */
    private final class Handoff implements Runnable {
        private final Runnable body;

        Handoff(Runnable body) {
            this.body = body;
        }

        @Override
        public void run() {
            workers.execute(body);
        }
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
