package com.cybezo.file.folderlist.common;

import android.text.TextUtils;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.file.R;

/**
 * Turns the loading dialog into an error dialog for a failed preview; the activity closes when it
 * goes away.
 */
class ImageSaveToPhoto$3$1$1 implements Runnable {
    final ImageSaveToPhoto$3$1 parent;
    final Exception error;

    ImageSaveToPhoto$3$1$1(ImageSaveToPhoto$3$1 parent, Exception error) {
        this.parent = parent;
        this.error = error;
    }

    @Override
    public void run() {
        ImageSaveToPhoto activity = this.parent.parent.activity;
        String message = this.error == null ? null : this.error.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.preview_fail);
        }
        // Shown under the loading dialog's tag, so the loading dialog itself takes the error type and
        // this dismiss listener.
        LoadingBuilder.builder().message(message).type(LoadingBuilder.Type.error)
                .dismissListener(new ImageSaveToPhoto$3$1$1$1(this)).build().show(activity.getSupportFragmentManager());
    }
}
