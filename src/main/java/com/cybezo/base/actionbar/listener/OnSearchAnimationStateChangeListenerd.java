/*
 * Callbacks fired when the search animation starts and ends.
 */
package com.cybezo.base.actionbar.listener;

public interface OnSearchAnimationStateChangeListenerd {
    void onSearchAnimationStart();
    void onSearchAnimationEnd();
}
