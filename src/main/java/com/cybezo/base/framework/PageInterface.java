package com.cybezo.base.framework;

/**
 * A page that decides what the back key does.
 */
public interface PageInterface {
    /**
     * @return true when the page handled back itself (e.g. closed a level)
     */
    boolean handleBackPressed();
}
