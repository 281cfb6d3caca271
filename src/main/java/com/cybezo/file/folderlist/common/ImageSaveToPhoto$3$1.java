package com.cybezo.file.folderlist.common;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.io.preview.PreviewListener;
import com.cybezo.model.preview.Representation;

/**
 * Hears the preview of the file to save. A ready local file is saved by ImageSaveToPhoto$3$1$2, a
 * failure is shown by ImageSaveToPhoto$3$1$1; both run on the main thread. A cancel needs nothing
 * here: it comes from dismissing the loading dialog, which already closes the activity.
 */
class ImageSaveToPhoto$3$1 implements PreviewListener {
    final ImageSaveToPhoto$3 parent;

    ImageSaveToPhoto$3$1(ImageSaveToPhoto$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int current, int total) {
    }

    @Override
    public void onRepresentation(Representation representation) {
    }

    @Override
    public void onSuccess(PreviewParams previewParams) {
        this.parent.activity.runOnUiThread(new ImageSaveToPhoto$3$1$2(this, previewParams));
    }

    @Override
    public void onError(Exception error) {
        this.parent.activity.runOnUiThread(new ImageSaveToPhoto$3$1$1(this, error));
    }

    @Override
    public void onCancel() {
    }
}
