package com.cybezo.cv.model;

/**
 * Two values handed back together, e.g. the corners a scanner found and its debug image.
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
