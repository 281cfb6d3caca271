package com.cybezo.file.folderlist.common;

import com.cybezo.io.preview.PreviewHelper;
import com.cybezo.io.preview.handler.LoadPreviewRequest;

/**
 * Starts fetching the activity's file through the preview pipeline; ImageSaveToPhoto$3$1 hears the
 * outcome.
 */
class ImageSaveToPhoto$3 implements Runnable {
    final ImageSaveToPhoto activity;

    ImageSaveToPhoto$3(ImageSaveToPhoto activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PreviewHelper.instance.startPreview(new LoadPreviewRequest.Builder(this.activity.fileItem).build(),
                new ImageSaveToPhoto$3$1(this));
    }
}
