package com.cybezo.cv;

import com.cybezo.scan.R;

/**
 * Texts the scanner pages take from ScanDataManager.getString.
 */
public enum ResType {
    string_cancel(R.string.cancel),
    string_complete(R.string.complete);

    final int resId;

    ResType(int resId) {
        this.resId = resId;
    }
}
