/*
 * Wraps a JDK executor that runs BaseTask instances on threads named after the given prefix. Each
 * execute call hands the task straight to that pool, and the task's own run method then handles
 * results and errors.
 */
package com.bravilia.transfermanager.executor

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * 线程池. 只是简单地封装了一下JUC的Executor
 */
internal class TaskExecutor(name: String, poolSize: Int) {

    private val factory = Factory(name)
    /**
     * A poolSize of zero or below also gets one worker, so poolSize 0 behaves like poolSize 1.
     */
    private val executor: Executor = when {
        poolSize <= 1 -> Executors.newSingleThreadExecutor(factory);
        else -> Executors.newFixedThreadPool(poolSize, factory)
    }

    fun execute(task: BaseTask<*>) {
        executor.execute(task)
    }

    private class Factory(val prefix: String) : ThreadFactory {

        override fun newThread(r: Runnable?): Thread {
            val group: ThreadGroup? = Thread.currentThread().threadGroup
            // Threads are named prefix#1, prefix#2 and so on, with the counter shared across the
            // pool; the trailing 0 is the stack size, which lets the VM pick its default.
            return Thread(group, r, "$prefix#${counter.getAndIncrement()}", 0)
        }

        private val counter = AtomicInteger(1)
    }
}
