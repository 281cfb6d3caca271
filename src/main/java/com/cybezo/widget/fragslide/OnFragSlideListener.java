package com.cybezo.widget.fragslide;

import android.support.v4.app.Fragment;

/**
 * Told how the fragments of a FragSlideContainerView change and how the user slides the top one
 * away to go back.
 */
public interface OnFragSlideListener {
    /**
     * The user started dragging the top fragment.
     */
    void onSlideStart();

    /**
     * A fragment was pushed or popped; the top fragment is a new one.
     */
    void onStackChanged();

    /**
     * The user let go before the top fragment was slid far enough; it comes back.
     */
    void onSlideCancel();

    /**
     * A slide is over.
     *
     * @param toSecond true when the top fragment was slid away and the second one is on top now
     */
    void onSlideEnd(boolean toSecond);

    /**
     * The top fragment moved.
     *
     * @param from               the top fragment, being slid away
     * @param to                 the fragment below it, being uncovered
     * @param progressFromSecond how much of the width the top fragment still covers, 100 when it
     *                           covers all of it and 0 when it is gone
     */
    void onSlideProgress(Fragment from, Fragment to, int progressFromSecond);
}
