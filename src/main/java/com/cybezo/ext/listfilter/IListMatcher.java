package com.cybezo.ext.listfilter;

/**
 * Decides whether an element is the one FilterList.find looks for.
 */
public interface IListMatcher<T> {
    boolean match(T element);
}
