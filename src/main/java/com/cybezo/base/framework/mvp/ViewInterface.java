package com.cybezo.base.framework.mvp;

/**
 * Marks the interfaces through which a presenter updates its view.
 */
public interface ViewInterface {
}
