package com.cybezo.cv.work;

import com.cybezo.cv.fragment.WorkStoppedException;

/**
 * A piece of background work that can be stopped. The work calls checkStopped between its steps;
 * after stop that throws WorkStoppedException, which ends the run quietly.
 */
public abstract class Worker implements Runnable {
    private volatile boolean stopped = false;

    public abstract void doWork();

    @Override
    public final void run() {
        try {
            doWork();
        } catch (WorkStoppedException e) {
            // stopped on purpose
        }
    }

    /**
     * Runs the work on a thread of its own.
     */
    public void execute() {
        Thread thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    public void stop() {
        stopped = true;
    }


    /**
     * Throws WorkStoppedException once stop was called.
     */
    protected void checkStopped() {
        if (stopped) {
            throw new WorkStoppedException();
        }
    }
}
