package com.cybezo.ext.listfilter;

/**
 * Decides whether FilterList.filter keeps an object: true keeps it.
 */
public interface IObjectFilter<T> {
    boolean filter(T object);
}
