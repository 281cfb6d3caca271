package com.cybezo.service.scan;

import com.cybezo.base.dialog.LoadingBuilder;

/**
 * On the main thread: closes the loading dialog shown while a picked image is decoded, then routes
 * the decoded text.
 */
class CybezoCaptureActivity$1$2 implements Runnable {
    final CybezoCaptureActivity$1 outer;
    final String content;

    CybezoCaptureActivity$1$2(CybezoCaptureActivity$1 outer, String content) {
        this.outer = outer;
        this.content = content;
    }

    @Override
    public void run() {
        LoadingBuilder.dismiss(outer.activity.getSupportFragmentManager());
        new CybezoCaptureActivity$1$1(outer, content).run();
    }
}
