package com.garvonix.aop.utils;

/**
 * A stopwatch in nanoseconds.
 */
public class TraceUtils {

    private long startTime;
    private long endTime;
    private boolean running;

    public void start() {
        startTime = System.nanoTime();
        endTime = startTime;
        running = true;
    }

    public void stop() {
        if (running) {
            endTime = System.nanoTime();
            running = false;
        }
    }

    /**
     * Nanoseconds from start to stop, or to now while still running.
     */
    public long getElapsedTime() {
        return (running ? System.nanoTime() : endTime) - startTime;
    }
}
