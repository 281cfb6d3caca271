package com.cybezo.widget.fragslide;

import android.os.Bundle;

/**
 * The owner of a FragSlideContainerView keeps its stack across a recreation of the page.
 */
public interface FragSlideActionInterface {
    /**
     * Writes which fragments are stacked, in which order, into bundle.
     */
    void saveState(Bundle bundle);

    /**
     * Puts back the stack written by saveState, from the fragments the fragment manager restored.
     */
    void restoreState(Bundle bundle);
}
