/*
 * Caches one RxJava scheduler per thread priority, each built on its own cached thread pool whose
 * threads run at that priority. Because the method is synchronized, each priority gets only one
 * pool.
 */
package com.garvonix.aop.utils;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Schedulers whose threads run at a given priority.
 */
public final class RxJavaHelper {

    /**
     * Indexed by the priority itself, so slot 0 stays unused after clamping.
     */
    private static final Scheduler[] SCHEDULERS = new Scheduler[Thread.MAX_PRIORITY + 1];

    private RxJavaHelper() {
    }

    /**
     * One scheduler per thread priority; the priority is held to Thread.MIN_PRIORITY (1) ..
     * Thread.MAX_PRIORITY (10), and 5 is Thread.NORM_PRIORITY.
     */
    public static synchronized Scheduler scheduler(int priority) {
        // Out-of-range values are clamped and share the nearest slot, e.g. 0 becomes 1 and 99
        // becomes 10.
        final int threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        Scheduler scheduler = SCHEDULERS[threadPriority];
        if (scheduler == null) {
            final AtomicInteger count = new AtomicInteger();
            scheduler = Schedulers.from(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // Each pool has its own counter, giving names like aop-rx-5-1 and aop-rx-5-2.
                    Thread thread = new Thread(runnable, "aop-rx-" + threadPriority + "-" + count.incrementAndGet());
                    thread.setPriority(threadPriority);
                    // Daemon threads do not keep the JVM from exiting.
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            SCHEDULERS[threadPriority] = scheduler;
        }
        return scheduler;
    }
}
