package com.cybezo.base.framework.mvp;

/**
 * Base of the presenters: the classes that hold a page's logic and talk to its view through a
 * {@link ViewInterface}.
 */
public abstract class Presenter {
}
