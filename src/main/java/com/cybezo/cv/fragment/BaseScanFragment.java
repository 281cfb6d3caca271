package com.cybezo.cv.fragment;

import android.support.v4.app.Fragment;

/**
 * A page of the document scanner.
 */
public abstract class BaseScanFragment extends Fragment {

    /**
     * The back key; true when the page took care of it.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
