package com.cybezo.cv;

import android.support.v4.app.Fragment;

/**
 * What the scanner pages need from the activity that hosts them.
 */
public interface ScanDataInterface {

    ScanDataManager getScanDataManager();

    /**
     * The document was made as a PDF at file.
     */
    void onPdfCreated(String file);

    void showLoading(boolean isShow, String msg);

    void showMessage(String msg);

    /**
     * The camera could not be opened or used.
     */
    void onCameraError(Exception e);

    /**
     * Leaves the corner editing without keeping it, as the back key does.
     */
    default void cancel() {
        getScanDataManager().cancelModify();
    }

    /**
     * Keeps the corners edited on the page fragment.
     */
    default void complete(Fragment fragment) {
        getScanDataManager().completeModify(fragment);
    }
}
