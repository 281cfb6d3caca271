package com.cybezo.file.folderlist.common;

import android.content.DialogInterface;

/**
 * Closes the activity when its dialog is dismissed.
 */
class ImageSaveToPhoto$3$1$1$1 implements DialogInterface.OnDismissListener {
    final ImageSaveToPhoto$3$1$1 parent;

    ImageSaveToPhoto$3$1$1$1(ImageSaveToPhoto$3$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.parent.parent.parent.activity.finishAfterSave();
    }
}
