package com.cybezo.cv.fragment;

/**
 * Thrown inside a Worker's work once it has been stopped, to leave the work where it is.
 */
public class WorkStoppedException extends RuntimeException {

    public WorkStoppedException() {
        super("work stopped");
    }
}
