package com.cybezo.service.scan;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.service.R;

import taskpoll.execute.TaskBuilder;

/**
 * Decodes a QR code from a picked image: shows a loading dialog and runs the decoding off the
 * main thread. The dialog is closed by the capture callback on success and by the task on failure.
 */
class CybezoCaptureActivity$3 implements Runnable {
    final CybezoCaptureActivity activity;
    final String path;

    CybezoCaptureActivity$3(CybezoCaptureActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        LoadingBuilder.builder()
                .message(activity.getString(R.string.please_wait_with_ending))
                .cancelable(false)
                .build()
                .show(activity.getSupportFragmentManager());
        TaskBuilder.getInstance().execute(new CybezoCaptureActivity$3$1(this));
    }
}
